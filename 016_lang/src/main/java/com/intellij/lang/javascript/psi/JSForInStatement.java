package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "for (x in o)", "for (x of o)", "for each (x in o)".
 */
public interface JSForInStatement extends JSLoopStatement {
  /** The "var x" of "for (var x in o)". */
  @Nullable
  default JSVarStatement getDeclarationStatement() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVarStatement) return (JSVarStatement)child;
    }
    return null;
  }

  /** The "x" of "for (x in o)" when no variable is declared. */
  @Nullable
  default JSExpression getVariableExpression() {
    // With a declaration, the loop variable lives in it, so no expression is returned even though
    // the collection is one.
    if (getDeclarationStatement() != null) return null;
    // Otherwise the first direct child expression is the variable, because it comes before "in" or
    // "of".
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }

  boolean isForEach();

  /** Whether it is "for await (x of o)". */
  default boolean isForAwait() {
    // Scans only the children before "(", so an "await" in the header or in the body does not
    // count.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null && !"(".equals(child.getText()); child = child.getNextSibling()) {
      if ("await".equals(child.getText())) return true;
    }
    return false;
  }

  boolean isForOf();

  @Nullable
  JSExpression getCollectionExpression();
}
