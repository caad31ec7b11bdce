package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A function: declared, an expression, a method, an accessor.
 */
public interface JSFunction extends JSElementBase {
  JSFunction[] EMPTY_ARRAY = new JSFunction[0];

  @Nullable
  JSParameterList getParameterList();

  /** Whether it is a getter ("get name()"). */
  boolean isGetProperty();

  /** Whether it is a setter ("set name(v)"). */
  boolean isSetProperty();

  /** Whether it is a generator ("function*"). */
  boolean isGenerator();

  /** Whether it is "async". */
  boolean isAsync();

  /** Whether it is an arrow function ("x => ..."). */
  boolean isArrowFunction();
}
