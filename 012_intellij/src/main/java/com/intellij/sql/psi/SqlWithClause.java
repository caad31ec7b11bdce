package com.intellij.sql.psi;

/**
 * WITH and its named queries.
 */
public interface SqlWithClause extends SqlClause {
}
