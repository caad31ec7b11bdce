package com.intellij.database.model.properties;

/**
 * The sort of a user-defined DB2 type.
 */
public enum Db2DataTypeSubKind {
  /**
   * Declaration order fixes ordinal() and compareTo(); reordering changes both.
   */
  DISTINCT, STRUCTURED, ROW, ARRAY, ASSOCIATIVE_ARRAY, CURSOR
}
