package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

/**
 * The defined side of an assignment, such as {@code a.b} in {@code a.b = 1}.
 */
public interface JSDefinitionExpression extends JSExpression, PsiNamedElement {
  /** The expression defined: {@code a.b} of {@code a.b = 1}. */
  default JSExpression getExpression() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }
}
