package com.intellij.database.dataSource.connection;

/**
 * The departments of the data tools.
 */
public enum DGDepartment implements DatabaseDepartment {
  /**
   * The department a configuration carries when none is named, as in DEFAULT and sourced().
   */
  UNKNOWN,
  INTROSPECTION,
  DATA_IMPORT,
  DATA_EXPORT
}
