package com.intellij.lang.typescript.psi;

/**
 * A qualified name in a TypeScript type or import ("a.b.C").
 */
public interface TypeScriptEntityName extends com.intellij.lang.javascript.psi.JSElement {
  @org.jetbrains.annotations.NotNull
  com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode);
}
