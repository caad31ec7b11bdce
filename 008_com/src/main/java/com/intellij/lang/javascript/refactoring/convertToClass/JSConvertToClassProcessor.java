package com.intellij.lang.javascript.refactoring.convertToClass;

import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

/**
 * Convert to Class: a constructor function and what its usages define on it become an ECMAScript 6 class.
 */
public class JSConvertToClassProcessor {
  /** The methods of Object whose calls on a constructor (or its prototype) define the class's members or its ancestor. */
  public static final Set<String> OBJECT_METHODS = ContainerUtil.set("defineProperty", "defineProperties", "create");
}
