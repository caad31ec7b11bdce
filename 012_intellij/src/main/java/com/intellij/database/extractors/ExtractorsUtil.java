package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.util.CharOut;
import org.jetbrains.annotations.NotNull;

import java.sql.Types;
import java.util.List;

public final class ExtractorsUtil {
  private ExtractorsUtil() {
  }

  public static void extract(@NotNull CharOut out, @NotNull Dbms dbms, boolean selection, @NotNull List<DataConsumer.Column> columns,
                             @NotNull DataExtractor extractor, @NotNull List<DataConsumer.Row> rows) {
    extractor.extract(out, dbms, selection, columns, rows);
  }

  /**
   * The column's JDBC type; where the driver gives none (OTHER), it is guessed from the type name.
   */
  public static int guessJdbcType(@NotNull DataConsumer.Column column) {
    // NULL is handled like OTHER, since neither is a usable type.
    if (column.type != Types.OTHER && column.type != Types.NULL) return column.type;
    String name = column.typeName == null ? "" : column.typeName.toLowerCase();
    // Order matters. "varbinary" becomes BLOB before the text tests, and "mediumtext" becomes CLOB
    // before the "char" test.
    if (name.contains("blob") || name.equals("bytea") || name.contains("binary")) return Types.BLOB;
    if (name.contains("clob") || name.contains("text")) return Types.CLOB;
    if (name.contains("char")) return Types.VARCHAR;
    if (name.equals("xml")) return Types.SQLXML;
    // Unmatched or missing names keep the driver's OTHER or NULL.
    return column.type;
  }
}
