package com.intellij.lang.javascript.psi.ecma6;

/**
 * A "new" expression of TypeScript, which may have type arguments.
 */
public interface TypeScriptNewExpression extends com.intellij.lang.javascript.psi.JSNewExpression {
  /**
   * The "<T>" of "new A<T>()", or null.
   */
  @org.jetbrains.annotations.Nullable
  TypeScriptTypeArgumentList getTypeArgumentList();
}
