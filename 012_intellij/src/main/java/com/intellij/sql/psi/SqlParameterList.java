package com.intellij.sql.psi;

/**
 * The parameters of a routine.
 */
public interface SqlParameterList extends SqlCompositeElement {
}
