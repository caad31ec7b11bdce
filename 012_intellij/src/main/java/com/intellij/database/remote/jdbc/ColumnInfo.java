package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * What a statement parameter is bound to: the column's Java class, its type name and JDBC type, and the parameter index.
 */
public class ColumnInfo implements Serializable {
  public final @Nullable String javaClassName;
  public final @Nullable String typeName;
  /**
   * A java.sql.Types code such as Types.TIMESTAMP; typeName is the database's own name for the
   * type.
   */
  public final int type;
  public final int index;

  public ColumnInfo(@Nullable String javaClassName, @Nullable String typeName, int type, int index) {
    this.javaClassName = javaClassName;
    this.typeName = typeName;
    this.type = type;
    this.index = index;
  }
}
