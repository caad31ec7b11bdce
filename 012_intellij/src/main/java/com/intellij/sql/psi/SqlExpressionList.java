package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Expressions separated by commas (arguments, a row).
 */
public interface SqlExpressionList extends SqlExpression {
  /**
   * Never null, though it may be empty.
   */
  @NotNull List<SqlExpression> getExpressionList();
}
