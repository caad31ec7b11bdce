package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings a statement is created with: a scrollable result set, the row cap, the result set asked for, the fetch
 * size (0: the driver's own), who runs it and for which department.
 */
public final class Configuration {
  /**
   * No scrolling, no row cap, the driver's fetch size, run for the user; being immutable, it is
   * shared.
   */
  public static final Configuration DEFAULT = new Configuration(false, null, 0, 0, SmartStatements.Source.USER, DGDepartment.UNKNOWN);

  public final boolean scrollable;
  /**
   * null leaves the driver's limit as it is; a value goes to Statement.setMaxRows, where 0 means
   * no limit.
   */
  public final Integer maxRows;
  public final int resultSetNumber;
  public final int fetchSize;
  public final SmartStatements.Source source;
  public final DatabaseDepartment department;

  public Configuration(boolean scrollable,
                       @Nullable Integer maxRows,
                       int resultSetNumber,
                       int fetchSize,
                       @NotNull SmartStatements.Source source,
                       @NotNull DatabaseDepartment department) {
    this.scrollable = scrollable;
    this.maxRows = maxRows;
    this.resultSetNumber = resultSetNumber;
    this.fetchSize = fetchSize;
    this.source = source;
    this.department = department;
  }

  @NotNull
  public static Configuration sourced(@NotNull SmartStatements.Source source) {
    return new Configuration(false, null, 0, 0, source, DGDepartment.UNKNOWN);
  }

  /**
   * Every builder returns a copy, so a shared configuration such as DEFAULT is never changed.
   */
  @NotNull
  public Configuration scrollable(boolean scrollable) {
    return new Configuration(scrollable, maxRows, resultSetNumber, fetchSize, source, department);
  }

  /**
   * SmartStatements uses it to put a purposed connection's department over the configured one.
   */
  @NotNull
  Configuration department(@NotNull DatabaseDepartment department) {
    return new Configuration(scrollable, maxRows, resultSetNumber, fetchSize, source, department);
  }
}
