package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A pivoted (or unpivoted) query: a table turned by PIVOT (aggregate FOR column IN (...)) or
 * UNPIVOT (...); it gives the table of the query it turns.
 */
public class SqlPivotedQueryExpressionImpl extends SqlQueryExpressionImpl {
  /**
   * Adds nothing to SqlQueryExpressionImpl. The row comes from there.
   */
  public SqlPivotedQueryExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * A pivot whose new columns are named by the values of its IN list.
   */
  public static class ByValues extends SqlPivotedQueryExpressionImpl {
    /**
     * No behavior of its own. The by-values form is told apart only by its class.
     */
    public ByValues(@NotNull IElementType type) {
      super(type);
    }
  }
}
