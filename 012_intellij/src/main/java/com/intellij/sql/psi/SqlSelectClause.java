package com.intellij.sql.psi;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * SELECT and its expressions.
 */
public interface SqlSelectClause extends SqlClause {
  @NotNull List<SqlExpression> getExpressions();

  /**
   * DISTINCT, ALL, TOP n: the options before the items.
   */
  default @NotNull List<SqlSelectOption> getOptions() {
    // Empty by default, so callers need no null check.
    return Collections.emptyList();
  }
}
