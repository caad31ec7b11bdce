package com.intellij.sql.psi;

/**
 * An expression that gives a result set: a query, with or without its WITH clause.
 */
public interface SqlResultSetExpression extends SqlExpression {
}
