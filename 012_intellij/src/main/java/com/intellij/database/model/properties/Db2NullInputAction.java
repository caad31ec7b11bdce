package com.intellij.database.model.properties;

/**
 * What a DB2 routine does when an argument is null: runs (called on null input) or returns null.
 */
public enum Db2NullInputAction {
  /**
   * CALL is declared first, so its ordinal is 0.
   */
  CALL, RETURN_NULL
}
