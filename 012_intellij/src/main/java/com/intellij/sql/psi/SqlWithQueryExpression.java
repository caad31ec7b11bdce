package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * WITH ... followed by the query that uses the named queries.
 */
public interface SqlWithQueryExpression extends SqlResultSetExpression {
  /**
   * The query after the WITH clause.
   */
  @Nullable SqlExpression getExpression();
}
