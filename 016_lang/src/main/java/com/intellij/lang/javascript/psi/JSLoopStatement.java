package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A loop.
 */
public interface JSLoopStatement extends JSStatement {
  /** The condition that ends the loop, or null (a for-in loop has none). */
  @Nullable
  default JSExpression getCondition() {
    return null;
  }

  /**
   * Null when the loop has no parsed body.
   */
  @Nullable
  JSStatement getBody();
}
