package com.intellij.database.model.properties;

/**
 * What SQL a DB2 routine may run.
 */
public enum Db2RoutineSqlAccess {
  /**
   * ordinal() and compareTo() follow this declaration order.
   */
  NO_SQL, CONTAINS_SQL, READS_SQL_DATA, MODIFIES_SQL_DATA
}
