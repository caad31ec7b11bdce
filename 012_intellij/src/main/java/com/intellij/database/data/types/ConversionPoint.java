package com.intellij.database.data.types;

import org.jetbrains.annotations.NotNull;

/**
 * The form a value of a domain is converted through when it goes from one type to another, with the logical type of
 * the values of that form.
 */
public enum ConversionPoint {
  /**
   * Several points share a logical type: CHAR and VARCHAR are TEXT, and GEOGRAPHY is GEOMETRY.
   */
  UNKNOWN(LogicalType.UNKNOWN),
  TEXT(LogicalType.TEXT),
  CHAR(LogicalType.TEXT),
  VARCHAR(LogicalType.TEXT),
  NUMBER(LogicalType.NUMBER),
  UNSIGNED_NUMBER(LogicalType.NUMBER),
  SERIAL_NUMBER(LogicalType.NUMBER),
  BIG_DECIMAL(LogicalType.NUMBER),
  SINGLE_PRECISION(LogicalType.NUMBER),
  DOUBLE_PRECISION(LogicalType.NUMBER),
  BOOLEAN(LogicalType.BOOLEAN),
  DATE(LogicalType.DATE),
  TIME(LogicalType.TIME),
  TIME_WITH_TIMEZONE(LogicalType.TIME_WITH_TIMEZONE),
  TIMESTAMP(LogicalType.TIMESTAMP),
  TIMESTAMP_WITH_TIMEZONE(LogicalType.TIMESTAMP_WITH_TIMEZONE),
  INTERVAL(LogicalType.INTERVAL),
  BINARY(LogicalType.BINARY),
  VARBINARY(LogicalType.BINARY),
  UUID(LogicalType.UUID),
  JSON(LogicalType.JSON),
  GEOMETRY(LogicalType.GEOMETRY),
  GEOGRAPHY(LogicalType.GEOMETRY),
  NUMBER_RANGE(LogicalType.RANGE),
  DATE_RANGE(LogicalType.RANGE),
  TIMESTAMP_RANGE(LogicalType.RANGE),
  TIMESTAMP_TZ_RANGE(LogicalType.RANGE);

  private final LogicalType myLogicalType;

  /**
   * The only constructor, so every constant must name a logical type.
   */
  ConversionPoint(@NotNull LogicalType logicalType) {
    myLogicalType = logicalType;
  }

  public @NotNull LogicalType getLogicalType() {
    return myLogicalType;
  }
}
