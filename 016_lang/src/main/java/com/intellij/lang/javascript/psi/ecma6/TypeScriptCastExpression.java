package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type assertion ("x as T" or "<T>x").
 */
public interface TypeScriptCastExpression extends com.intellij.lang.javascript.psi.JSExpression {
  /**
   * The written T, or null while it is missing.
   */
  @org.jetbrains.annotations.Nullable
  TypeScriptType getType();

  /**
   * The expression being asserted; may be null.
   */
  @org.jetbrains.annotations.Nullable
  com.intellij.lang.javascript.psi.JSExpression getExpression();

  /** Whether it is "as const". */
  boolean isConstCast();
}
