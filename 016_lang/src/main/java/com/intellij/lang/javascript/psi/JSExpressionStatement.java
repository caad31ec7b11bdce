package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression used as a statement.
 */
public interface JSExpressionStatement extends JSStatement {
  /**
   * Null when the statement holds no parsed expression.
   */
  @Nullable
  JSExpression getExpression();
}
