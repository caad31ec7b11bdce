package com.intellij.database.model.properties;

/**
 * The volatility of a PostgreSQL routine.
 */
public enum PgVolatilityKind {
  /**
   * Order runs from least to most restrictive, as in PostgreSQL.
   */
  VOLATILE, STABLE, IMMUTABLE
}
