package com.intellij.database.util;

import com.intellij.database.model.DataType;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small helpers around JDBC: reading result values without failing, messages of driver exceptions, names of JDBC types.
 */
public final class JdbcUtil {
  private JdbcUtil() {
  }

  /**
   * The column's value as a string, or the default when it cannot be read.
   */
  public static @Nullable String getStringSafe(@NotNull ResultSet rs, @NotNull String column, @Nullable String defaultValue) {
    try {
      // A missing column label or a closed result set surfaces as SQLException, and the default is
      // returned instead.
      return rs.getString(column);
    }
    catch (SQLException e) {
      return defaultValue;
    }
  }

  /**
   * The current row: each column's label and value, in order; empty when the row cannot be read.
   */
  public static @NotNull Map<String, Object> resultSetRowToMapSafe(@NotNull ResultSet rs) {
    Map<String, Object> result = new LinkedHashMap<>();
    try {
      ResultSetMetaData md = rs.getMetaData();
      // JDBC columns are numbered from 1. Labels, not names, are the keys, so aliases show. A
      // repeated label keeps the last value at its first position. A failure part way through
      // keeps the columns already put.
      for (int i = 1; i <= md.getColumnCount(); i++) {
        result.put(md.getColumnLabel(i), rs.getObject(i));
      }
    }
    catch (SQLException ignored) {
    }
    return result;
  }

  /**
   * Makes the catalog current when one is given; a driver that cannot is left as it is.
   */
  public static void setCatalogSafe(@Nullable Connection connection, @Nullable String catalog) {
    // An empty catalog is skipped like null, so the connection keeps its current catalog.
    if (connection == null || catalog == null || catalog.isEmpty()) return;
    try {
      connection.setCatalog(catalog);
    }
    catch (SQLException ignored) {
    }
  }

  public static void closeSafe(@Nullable AutoCloseable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    }
    catch (Exception ignored) {
    }
  }

  /**
   * The exception's message (its class name when it has none).
   */
  public static @NotNull String getMessage(@NotNull Throwable t) {
    String message = t.getMessage();
    // An empty message counts as no message.
    return message == null || message.isEmpty() ? t.getClass().getName() : message;
  }

  /**
   * "[SQLSTATE] " (and the vendor's code) before a driver's message; empty for other exceptions.
   */
  public static @NotNull String getMessagePrefix(@NotNull Throwable t) {
    if (!(t instanceof SQLException)) return "";
    SQLException e = (SQLException)t;
    String state = e.getSQLState();
    // A vendor code of 0 counts as none. For example, state S1000 with code 5 gives "[S1000][5] ",
    // and code 5 with no state gives "[][5] ".
    if (state == null && e.getErrorCode() == 0) return "";
    return "[" + (state == null ? "" : state) + "]" + (e.getErrorCode() != 0 ? "[" + e.getErrorCode() + "]" : "") + " ";
  }

  /**
   * The messages of the exception and of its causes (and chained SQL exceptions), one a line.
   */
  public static @NotNull String getLongMessage(@NotNull Throwable t) {
    StringBuilder sb = new StringBuilder();
    // A cause is followed first. The next exception of an SQLException is taken only when there is
    // no cause, or the cause is the exception itself. A next exception that is the exception
    // itself ends the walk.
    for (Throwable c = t; c != null; c = c.getCause() != null && c.getCause() != c ? c.getCause() :
                                        c instanceof SQLException && ((SQLException)c).getNextException() != c ? ((SQLException)c).getNextException() : null) {
      String message = getMessagePrefix(c) + getMessage(c);
      // A message already contained in the text is skipped, such as a wrapper that repeats its
      // cause. Because this is a substring test, a short message found inside an earlier longer
      // one is dropped too.
      if (sb.indexOf(message) >= 0) continue;
      if (sb.length() > 0) sb.append('\n');
      sb.append(message);
    }
    return sb.toString();
  }

  /**
   * The JDBC name of the data type's JDBC type, with its size and scale ("VARCHAR(10)", "DECIMAL(9,2)"); the type's own
   * specification when the JDBC type is not a known one.
   */
  public static @NotNull String getJdbcTypeName(@NotNull DataType dataType) {
    return getJdbcTypeName(dataType, true);
  }

  /**
   * The same, with its size and scale or without them.
   */
  public static @NotNull String getJdbcTypeName(@NotNull DataType dataType, boolean withSize) {
    String name;
    try {
      // JDBCType.valueOf(int) throws IllegalArgumentException for a code with no constant, such as
      // a driver's own type code.
      name = JDBCType.valueOf(dataType.jdbcType).getName();
    }
    catch (IllegalArgumentException e) {
      return dataType.getSpecification();
    }
    // NO_SIZE drops both size and scale. A scale of 0 or below is dropped alone, so size 9 with
    // scale 0 gives "DECIMAL(9)".
    if (!withSize || dataType.size == DataType.NO_SIZE) return name;
    return name + "(" + dataType.size + (dataType.scale > 0 ? "," + dataType.scale : "") + ")";
  }
}
