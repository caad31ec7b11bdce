package com.intellij.sql.psi;

/**
 * An inner node of an SQL tree.
 */
public interface SqlCompositeElement extends SqlElement {
}
