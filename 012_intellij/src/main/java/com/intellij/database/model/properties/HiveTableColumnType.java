package com.intellij.database.model.properties;

/**
 * The role of a Hive table column.
 */
public enum HiveTableColumnType {
  /**
   * REGULAR is declared first, so its ordinal is 0.
   */
  REGULAR, PARTITIONING, CLUSTERING
}
