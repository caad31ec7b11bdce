package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type written as a name, possibly with type arguments ("a.B<T>").
 */
public interface TypeScriptSingleType extends TypeScriptType {
  /** The type arguments ("<T>" of "A<T>"). */
  @org.jetbrains.annotations.NotNull
  JSTypeDeclaration[] getTypeArguments();

  /** The name of the type ("a.B" of "a.B<T>"). */
  @org.jetbrains.annotations.Nullable
  String getQualifiedTypeName();

  /** The reference of the type's name ("a.B" of "a.B<T>"), or null. */
  @org.jetbrains.annotations.Nullable
  com.intellij.lang.javascript.psi.JSReferenceExpression getReferenceExpression();

  /** The type argument list ("<T>" of "A<T>"), or null. */
  @org.jetbrains.annotations.Nullable
  default TypeScriptTypeArgumentList getTypeArgumentList() {
    // The first list among the direct children, or null for a bare name such as "a.B".
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptTypeArgumentList) return (TypeScriptTypeArgumentList)child;
    }
    return null;
  }
}
