// Stand-in for the host IDE's platform: marks a protocol value's field (under another JSON name, or one taking any primitive).
package org.jetbrains.jsonProtocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsonField {
  String name() default "";

  boolean allowAnyPrimitiveValue() default false;
}
