package com.intellij.database.model.properties;

/**
 * Whether a PostgreSQL routine may run in parallel.
 */
public enum PgRoutineConcurrencyKind {
  /**
   * Constants are ordered from least to most parallel-friendly, and modifier is the lower-case
   * word used in SQL.
   */
  UNSAFE("unsafe"), RESTRICTED("restricted"), SAFE("safe");

  /** The word of the PARALLEL clause. */
  public final String modifier;

  PgRoutineConcurrencyKind(String modifier) {
    this.modifier = modifier;
  }
}
