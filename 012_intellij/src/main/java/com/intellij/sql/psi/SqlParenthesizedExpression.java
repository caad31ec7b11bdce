package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An expression in parentheses.
 */
public interface SqlParenthesizedExpression extends SqlExpression {
  /**
   * The inner expression, or null when none is parsed inside.
   */
  @Nullable SqlExpression getExpression();
}
