package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "...expression".
 */
public interface JSSpreadExpression extends JSExpression {
  /** The type of the expression after "...". */
  @Nullable
  JSType getInnerExpressionType();

  /**
   * The operand after "..."; null while it is not written.
   */
  @Nullable
  JSExpression getExpression();
}
