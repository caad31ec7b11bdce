package com.intellij.sql.psi;

/**
 * TABLE name, a query of all of a table.
 */
public interface SqlExplicitTableExpression extends SqlQueryExpression {
}
