package com.intellij.database.model.properties;

/**
 * How the reject limit of a Greenplum external table counts: rows or percent.
 */
public enum GPlumExternalTableRejectLimitType {
  /**
   * Each marker must equal the catalog letter of its type.
   */
  ROWS('r'), PERCENT('p');

  /**
   * The letter of the type in the catalog (pg_exttable.rejectlimittype).
   */
  public final char marker;

  GPlumExternalTableRejectLimitType(char marker) {
    this.marker = marker;
  }
}
