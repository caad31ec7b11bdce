package com.intellij.database.data.types;

/**
 * What a value of a domain means, whatever the DBMS calls its type.
 */
public enum LogicalType {
  /**
   * Each ConversionPoint maps onto one of these.
   */
  UNKNOWN, TEXT, NUMBER, BOOLEAN, DATE, TIME, TIME_WITH_TIMEZONE, TIMESTAMP, TIMESTAMP_WITH_TIMEZONE, INTERVAL, BINARY, UUID,
  JSON, GEOMETRY, RANGE
}
