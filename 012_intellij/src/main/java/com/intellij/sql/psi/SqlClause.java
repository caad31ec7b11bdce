package com.intellij.sql.psi;

/**
 * A clause of a statement or expression.
 */
public interface SqlClause extends SqlCompositeElement {
}
