package com.intellij.sql.psi;

/**
 * A clause of a query (select, from, where, group by, ...).
 */
public interface SqlQueryClause extends SqlClause {
}
