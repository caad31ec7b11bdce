package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a result or a table as far as editing its values goes.
 */
public interface ColumnDescriptor {
  /**
   * Never null, unlike the type name and the Java class name.
   */
  @NotNull String getName();

  /**
   * The column's type as the DBMS names it (with its arguments, e.g. "varchar(10)").
   */
  @Nullable String getTypeName();

  /**
   * The column's JDBC type ({@link java.sql.Types}).
   */
  int getType();

  /**
   * The Java class the driver gives the column's values as.
   */
  @Nullable String getJavaClassName();
}
