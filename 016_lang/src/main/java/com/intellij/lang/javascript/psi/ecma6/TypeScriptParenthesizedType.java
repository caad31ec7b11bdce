package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type in parentheses.
 */
public interface TypeScriptParenthesizedType extends TypeScriptType {
  /**
   * The first type child, or null where the parentheses hold none.
   */
  @org.jetbrains.annotations.Nullable
  default TypeScriptType getInnerType() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptType) return (TypeScriptType)child;
    }
    return null;
  }
}
