package com.intellij.database.model.properties;

/**
 * The data format of a Greenplum external table.
 */
public enum GPlumExternalTableFormat {
  TEXT, CSV, CUSTOM, AVRO, PARQUET
}
