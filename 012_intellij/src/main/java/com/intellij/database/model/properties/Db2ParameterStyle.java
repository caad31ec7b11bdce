package com.intellij.database.model.properties;

/**
 * How arguments are passed to an external DB2 routine.
 */
public enum Db2ParameterStyle {
  /**
   * Reordering these constants changes their ordinal() values.
   */
  SQL, DB2SQL, DB2GENERAL, GENERAL, GENERAL_WITH_NULLS, JAVA
}
