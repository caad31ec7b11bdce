package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A block of statements (BEGIN ... END).
 */
public interface SqlBlockStatement extends SqlStatement {
  /**
   * Never null, so callers can iterate without a check.
   */
  @NotNull List<SqlStatement> getStatements();
}
