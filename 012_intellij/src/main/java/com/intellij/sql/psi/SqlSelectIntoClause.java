package com.intellij.sql.psi;

/**
 * INTO of a SELECT.
 */
public interface SqlSelectIntoClause extends SqlClause {
}
