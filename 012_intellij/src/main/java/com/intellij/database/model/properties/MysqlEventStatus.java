package com.intellij.database.model.properties;

/**
 * Whether a MySQL event runs.
 */
public enum MysqlEventStatus {
  /**
   * ordinal() follows this declaration order.
   */
  ENABLED, DISABLED, SLAVESIDE_DISABLED
}
