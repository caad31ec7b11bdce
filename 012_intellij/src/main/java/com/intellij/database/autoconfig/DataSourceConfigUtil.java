package com.intellij.database.autoconfig;

/**
 * Helpers of the data sources' automatic configuration; its class also anchors the database plug-in's bundled resources
 * (the drivers' artifact list {@code /resources/database-artifacts.xml}).
 */
public final class DataSourceConfigUtil {
  /**
   * Not instantiable: only the class itself is used.
   */
  private DataSourceConfigUtil() {
  }
}
