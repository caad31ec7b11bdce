package com.intellij.database.model.properties;

/**
 * How a Greenplum table is partitioned.
 */
public enum GPlumPartitionKind {
  /**
   * Each symbol must equal the catalog letter of its kind.
   */
  RANGE('r'), LIST('l');

  /**
   * The letter of the kind in the catalog (pg_partition.parkind).
   */
  public final char symbol;

  GPlumPartitionKind(char symbol) {
    this.symbol = symbol;
  }
}
