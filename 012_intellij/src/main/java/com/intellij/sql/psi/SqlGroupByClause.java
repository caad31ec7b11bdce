package com.intellij.sql.psi;

/**
 * GROUP BY.
 */
public interface SqlGroupByClause extends SqlClause {
}
