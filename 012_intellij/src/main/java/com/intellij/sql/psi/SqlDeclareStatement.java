package com.intellij.sql.psi;

/**
 * A declaration of variables (or cursors).
 */
public interface SqlDeclareStatement extends SqlStatement {
}
