package com.intellij.database.model.properties;

/**
 * Whether a MySQL column is stored as written or generated from an expression.
 */
public enum MysqlColumnKind {
  /**
   * NORMAL is declared first, so its ordinal is 0.
   */
  NORMAL, GENERATED_STORED, GENERATED_VIRTUAL
}
