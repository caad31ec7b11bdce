package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * The table part of a query (from clause and the clauses after it), or a table in a from clause.
 */
public interface SqlTableExpression extends SqlExpression {
  /**
   * The FROM clause of a query's table part, or null.
   */
  default @Nullable SqlFromClause getFromClause() {
    return null;
  }

  /**
   * The WHERE clause of a query's table part, or null.
   */
  default @Nullable SqlWhereClause getWhereClause() {
    return null;
  }

  /**
   * Null by default, as for FROM and WHERE; a table in a from clause has none.
   */
  default @Nullable SqlGroupByClause getGroupByClause() {
    return null;
  }

  default @Nullable SqlHavingClause getHavingClause() {
    return null;
  }
}
