package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "while (condition) body".
 */
public interface JSWhileStatement extends JSLoopStatement {
  @Nullable
  @Override
  default JSExpression getCondition() {
    // The first expression child is the condition; the body is a statement and is skipped.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }

}
