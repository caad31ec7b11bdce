package com.intellij.database.psi;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasDataSource;
import com.intellij.sql.dialects.SqlLanguageDialect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A manager that keeps its data sources itself: it tells whether it holds one, renames them and knows their dialects.
 */
public abstract class BasicDataSourceManager<T extends DasDataSource> extends DataSourceManager<T> {
  public boolean containsDataSource(@NotNull T dataSource) {
    // Membership uses the data sources' equals, through List.contains.
    return getDataSources().contains(dataSource);
  }

  public abstract void renameDataSource(@NotNull T dataSource, @NotNull String name);

  /**
   * The SQL dialect of the data source's DBMS, or null.
   */
  public abstract @Nullable SqlLanguageDialect getSqlDialect(@NotNull T dataSource);

  /**
   * The database dialect of the data source's DBMS, or null.
   */
  public abstract @Nullable DatabaseDialectEx getDatabaseDialect(@NotNull T dataSource);
}
