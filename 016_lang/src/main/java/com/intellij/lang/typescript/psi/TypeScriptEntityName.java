package com.intellij.lang.typescript.psi;

/**
 * A qualified name in a TypeScript type or import ("a.b.C"): a reference to what its last part names, with the name
 * before the last dot as its qualifier.
 */
public interface TypeScriptEntityName extends com.intellij.lang.javascript.psi.JSQualifiedExpression, com.intellij.psi.PsiPolyVariantReference {
  /**
   * Holds several results when the name resolves to more than one declaration.
   */
  @org.jetbrains.annotations.NotNull
  com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode);

  @Override
  @org.jetbrains.annotations.Nullable
  TypeScriptEntityName getQualifier();

  /** The name of the last part, or null. */
  @org.jetbrains.annotations.Nullable
  String getReferenceName();

  @org.jetbrains.annotations.Nullable
  com.intellij.psi.PsiElement getReferenceNameElement();

  @Deprecated
  @org.jetbrains.annotations.Nullable
  String getReferencedName();

  boolean shouldCheckReferences();

  @org.jetbrains.annotations.Nullable
  com.intellij.lang.javascript.psi.JSReferenceExpression getNamespaceElement();
}
