package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "left operator right".
 */
public interface JSBinaryExpression extends JSExpression {
  /**
   * Either operand may be null; callers must check both.
   */
  @Nullable
  JSExpression getLOperand();

  @Nullable
  JSExpression getROperand();

  @Nullable
  com.intellij.psi.tree.IElementType getOperationSign();
}
