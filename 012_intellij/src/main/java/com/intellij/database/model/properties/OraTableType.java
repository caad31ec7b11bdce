package com.intellij.database.model.properties;

/**
 * The sort of an Oracle table.
 */
public enum OraTableType {
  /**
   * BASIC is declared first, so its ordinal is 0.
   */
  BASIC, OBJECT, XML
}
