package com.intellij.sql.psi;

/**
 * An element whose name carries a prefix (a variable's @, a parameter's :).
 */
public interface SqlPrefixedElement extends SqlElement {
}
