package com.intellij.database.model.properties;

/**
 * The sort of a SQL Server server.
 */
public enum MsServerType {
  /**
   * STANDARD is declared first, so its ordinal is 0.
   */
  STANDARD, AZURE
}
