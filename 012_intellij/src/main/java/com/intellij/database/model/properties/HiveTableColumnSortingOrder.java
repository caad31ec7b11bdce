package com.intellij.database.model.properties;

/**
 * The sort order of a Hive bucketed column.
 */
public enum HiveTableColumnSortingOrder {
  /**
   * NONE is declared first, so its ordinal is 0.
   */
  NONE, ASC, DESC
}
