package com.intellij.database.model.properties;

/**
 * The form of a PostgreSQL operator.
 */
public enum PgOperatorKind {
  /**
   * UNKNOWN covers an operator whose form is not one of the three.
   */
  UNKNOWN, PREFIX, POSTFIX, BINARY
}
