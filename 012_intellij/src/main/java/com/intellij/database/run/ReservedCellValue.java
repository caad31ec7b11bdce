package com.intellij.database.run;

/**
 * The values a result cell can hold besides data: SQL NULL, the column's default, and the values the database
 * makes itself (auto-generated and computed columns).
 */
public enum ReservedCellValue {
  /**
   * Markers, not data: a cell holding one of these carries no value of its column.
   */
  NULL,
  DEFAULT,
  GENERATED,
  COMPUTED
}
