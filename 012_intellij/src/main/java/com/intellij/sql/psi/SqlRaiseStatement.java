package com.intellij.sql.psi;

/**
 * A statement that raises an error or a message.
 */
public interface SqlRaiseStatement extends SqlStatement {
}
