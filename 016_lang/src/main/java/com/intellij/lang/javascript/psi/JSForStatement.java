package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "for (init; condition; update) body".
 */
public interface JSForStatement extends JSLoopStatement {
  /** The expressions and var statement of the parenthesized header, split by ";": [init, condition, update]. */
  @NotNull
  default com.intellij.psi.PsiElement[] getHeaderParts() {
    // The slot is the count of semicolons seen so far: 0 init, 1 condition, 2 update. An empty
    // part stays null, so "for (;;)" gives three nulls.
    com.intellij.psi.PsiElement[] parts = new com.intellij.psi.PsiElement[3];
    int part = 0;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only leaf tokens are compared by text, so a composite child is never taken for a
      // separator.
      String text = child.getFirstChild() == null ? child.getText() : null;
      // Stops at ")" so the body's expressions never fill a slot. Only the first element of a part
      // is kept, and extra semicolons are ignored.
      if (";".equals(text)) part++;
      else if (")".equals(text)) break;
      else if (part < 3 && parts[part] == null && (child instanceof JSExpression || child instanceof JSVarStatement)) parts[part] = child;
    }
    return parts;
  }

  @Nullable
  default JSVarStatement getVarDeclaration() {
    com.intellij.psi.PsiElement init = getHeaderParts()[0];
    return init instanceof JSVarStatement ? (JSVarStatement)init : null;
  }

  @Nullable
  default JSExpression getInitialization() {
    com.intellij.psi.PsiElement init = getHeaderParts()[0];
    return init instanceof JSExpression ? (JSExpression)init : null;
  }

  @Nullable
  @Override
  default JSExpression getCondition() {
    com.intellij.psi.PsiElement condition = getHeaderParts()[1];
    return condition instanceof JSExpression ? (JSExpression)condition : null;
  }

  @Nullable
  default JSExpression getUpdate() {
    com.intellij.psi.PsiElement update = getHeaderParts()[2];
    return update instanceof JSExpression ? (JSExpression)update : null;
  }

}
