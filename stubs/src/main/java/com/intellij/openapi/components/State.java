// Stand-in for the host IDE's platform: the annotation naming a persistent component's state and its storages, with only the members the parts call.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// the host finds it on a superclass too
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface State {
  /** The component's name in its settings file (the name attribute of its component element). */
  String name() default "";

  Storage[] storages() default {};

  /** Directory (under the config folder) that is exported together with the storages, e.g. a schemes folder. */
  String additionalExportFile() default "";
}
