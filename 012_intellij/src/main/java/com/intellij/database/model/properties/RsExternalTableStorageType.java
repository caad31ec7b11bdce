package com.intellij.database.model.properties;

/**
 * The storage format of a Redshift external table.
 */
public enum RsExternalTableStorageType {
  /**
   * UNKNOWN stands for a format that is not one of the listed ones.
   */
  UNKNOWN, TEXTFILE, SEQUENCEFILE, RCFILE, ORC, PARQUET, AVRO
}
