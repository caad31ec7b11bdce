package com.intellij.database.model.properties;

/**
 * The check option of a PostgreSQL view.
 */
public enum PgCheckOption {
  /**
   * NONE is declared first, so its ordinal is 0.
   */
  NONE, LOCAL, CASCADED
}
