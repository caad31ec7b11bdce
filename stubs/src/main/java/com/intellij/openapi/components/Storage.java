// Stand-in for the host IDE's platform: one storage (settings file) of a persistent component's state, with only the members the parts call.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
  /** File spec of the storage, relative to the config folder, e.g. "other.xml". */
  String value() default "";

  RoamingType roamingType() default RoamingType.DEFAULT;

  /** A storage only read (older saved state), never written. */
  boolean deprecated() default false;
}
