package com.intellij.database.data.types.domain;

/**
 * How values of a domain are held while they are edited: as text, a number, a date...
 */
public enum PhysicalDomainType {
  /**
   * The order of the constants fixes their ordinals; inserting one shifts every later ordinal.
   */
  UNKNOWN, TEXT, NUMBER, BOOLEAN, DATE, TIME, TIMESTAMP, BINARY
}
