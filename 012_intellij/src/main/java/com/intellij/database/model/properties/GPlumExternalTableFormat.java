package com.intellij.database.model.properties;

import java.util.Locale;

/**
 * The data format of a Greenplum external table.
 */
public enum GPlumExternalTableFormat {
  /**
   * Each marker must equal the catalog letter of its format.
   */
  TEXT('t'), CSV('c'), CUSTOM('b'), AVRO('a'), PARQUET('p');

  /**
   * The letter of the format in the catalog (pg_exttable.fmttype).
   */
  public final char marker;

  GPlumExternalTableFormat(char marker) {
    this.marker = marker;
  }

  /**
   * The format's name as FORMAT 'name' gives it.
   */
  public String getName() {
    // The English locale gives "text" for TEXT whatever the default locale.
    return name().toLowerCase(Locale.ENGLISH);
  }
}
