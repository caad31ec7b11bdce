package com.intellij.lang.javascript.psi.ecma6;

/**
 * A non-null assertion ("x!").
 */
public interface TypeScriptNotNullExpression extends com.intellij.lang.javascript.psi.JSExpression {
  /**
   * The operand before "!", or null where it is missing.
   */
  @org.jetbrains.annotations.Nullable
  com.intellij.lang.javascript.psi.JSExpression getExpression();
}
