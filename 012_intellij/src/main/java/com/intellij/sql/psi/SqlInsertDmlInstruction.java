package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * INSERT INTO target (columns) values.
 */
public interface SqlInsertDmlInstruction extends SqlDmlInstruction {
  /**
   * The list of the target's columns given values, or null when all are.
   */
  default @Nullable SqlReferenceList getColumnsList() {
    // Null by default, which means all columns take values.
    return null;
  }
}
