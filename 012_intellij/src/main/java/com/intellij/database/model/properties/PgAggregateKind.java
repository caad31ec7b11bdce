package com.intellij.database.model.properties;

/**
 * The sort of a PostgreSQL aggregate: normal, ordered-set or hypothetical-set.
 */
public enum PgAggregateKind {
  /**
   * NORMAL is declared first, so its ordinal is 0.
   */
  NORMAL, ORDERED_SET, HYPO_SET
}
