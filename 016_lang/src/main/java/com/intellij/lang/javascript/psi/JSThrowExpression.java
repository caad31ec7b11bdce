package com.intellij.lang.javascript.psi;
import org.jetbrains.annotations.Nullable;

/**
 * A "throw" used as an expression.
 */
public interface JSThrowExpression extends JSExpression {
  @Nullable
  default JSExpression getExpression() {
    // The first expression child; the "throw" keyword is a leaf, not an expression, so it is
    // skipped.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }

}
