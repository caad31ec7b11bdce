package com.intellij.database.model.properties;

/**
 * What SQLite does when a constraint is violated.
 */
public enum SqliteOnConflictAlgorithm {
  /**
   * Constant names match SQLite's ON CONFLICT keywords.
   */
  ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
}
