package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "if (condition) then else".
 */
public interface JSIfStatement extends JSStatement {
  /**
   * The same as getThenBranch.
   */
  @Nullable
  default JSStatement getThen() {
    return getThenBranch();
  }

  /**
   * The same as getElseBranch; null when there is no else.
   */
  @Nullable
  default JSStatement getElse() {
    return getElseBranch();
  }

  @Nullable
  JSExpression getCondition();

  @Nullable
  JSStatement getThenBranch();

  @Nullable
  JSStatement getElseBranch();
}
