package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A query (select, union, values, with): its type is the table it gives.
 */
public interface SqlQueryExpression extends SqlResultSetExpression {
  @Nullable SqlTableExpression getTableExpression();

  /**
   * The SELECT clause of a plain query, or null (a union, VALUES, TABLE t).
   */
  default @Nullable SqlSelectClause getSelectClause() {
    // Null by default; a plain SELECT query returns its clause.
    return null;
  }
}
