package com.intellij.database.remote.jdbc;

/**
 * A prepared statement whose parameters are bound from cell values as their column describes them.
 */
public interface RemotePreparedStatement {
  /**
   * Binds the value to parameter {@code idx}; with {@code needsEscaping} a string is bound as a LIKE pattern.
   */
  void setObject(Object value, ColumnInfo info, boolean needsEscaping, int idx) throws Exception;
}
