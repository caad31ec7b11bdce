package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/**
 * RETURNING (OUTPUT) of a data-changing statement.
 */
public interface SqlReturningClause extends SqlClause {
  /**
   * The row the clause gives (of its expressions).
   */
  @NotNull SqlType getSqlType();
}
