package com.intellij.database.model.properties;

/**
 * The category of a PostgreSQL type (the catalog's type category).
 */
public enum PgDataTypeSubCategory {
  NONE, ARRAY, BOOLEAN, COMPOSITE, DATE_TIME, ENUM, GEOMETRIC, NETWORK, NUMERIC, PSEUDO, RANGE, STRING, TIMESPAN, USER_DEFINED, BIT_STRING, UNKNOWN;

  /**
   * The name as a person reads it, such as "date time".
   */
  public String human_readable_name() {
    // BIT_STRING becomes "bit string"; the English locale keeps it independent of the default
    // locale.
    return name().toLowerCase(java.util.Locale.ENGLISH).replace('_', ' ');
  }
}
