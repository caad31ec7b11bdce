package com.intellij.lang.javascript.psi;

/**
 * An expression.
 */
public interface JSExpression extends JSElement {
  JSExpression[] EMPTY_ARRAY = new JSExpression[0];

  /** Puts a copy of the other expression in this one's place in the tree; the copy. */
  default JSExpression replace(JSExpression other) {
    // The cast relies on PsiElement.replace returning the element put into the tree.
    return (JSExpression)replace((com.intellij.psi.PsiElement)other);
  }
}
