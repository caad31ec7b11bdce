package com.intellij.database.model.properties;

/**
 * How a Redshift table is distributed.
 */
public enum RsTableDistStyle {
  /**
   * Constant names match the Redshift DISTSTYLE keywords.
   */
  EVEN, KEY, ALL, AUTO
}
