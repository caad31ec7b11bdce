package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * CREATE FUNCTION or PROCEDURE.
 */
public interface SqlCreateProcedureStatement extends SqlCreateStatement, SqlRoutineDefinition {
  /**
   * Narrows the name element to SqlNameElement; it may still be null.
   */
  @Override
  @Nullable SqlNameElement getNameElement();
}
