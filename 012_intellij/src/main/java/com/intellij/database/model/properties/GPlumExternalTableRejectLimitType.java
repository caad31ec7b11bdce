package com.intellij.database.model.properties;

/**
 * How the reject limit of a Greenplum external table counts: rows or percent.
 */
public enum GPlumExternalTableRejectLimitType {
  ROWS, PERCENT
}
