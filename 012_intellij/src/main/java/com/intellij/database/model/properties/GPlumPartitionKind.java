package com.intellij.database.model.properties;

/**
 * How a Greenplum table is partitioned.
 */
public enum GPlumPartitionKind {
  RANGE, LIST
}
