package com.intellij.database.dataSource;

import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a connection goes: a data source, or a data source retargeted at another database (its URL rewritten).
 */
public interface DatabaseConnectionPoint {
  /**
   * The data source behind the point, also when the point is retargeted at another of its
   * databases.
   */
  @NotNull LocalDataSource getDataSource();

  String getName();

  @Nullable DatabaseDriver getDatabaseDriver();

  @Nullable String getUrl();

  @NotNull Properties getConnectionProperties();

  @NotNull Map<String, String> getAdditionalJdbcProperties();

  boolean isReadOnly();
}
