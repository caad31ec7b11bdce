package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * Receives the columns and rows of query results. Its columns and rows are those the JDBC engine reads from a result set.
 */
public interface DataConsumer {
  /**
   * A result set starts: its columns, and the number of its first row.
   */
  void setColumns(@NotNull DataRequest.Context context, int resultSetIndex, Column[] columns, int firstRowNum);

  /**
   * Rows belong to the result set last started by setColumns.
   */
  void addRows(@NotNull DataRequest.Context context, List<Row> rows);

  /**
   * The result set ends, after total rows.
   */
  void afterLastRowAdded(@NotNull DataRequest.Context context, int total);

  /**
   * A result column as the driver describes it (metadata of the result set).
   */
  class Column implements ColumnDescriptor, Serializable {
    /**
     * Index into Row.values from 0; getValue relies on this.
     */
    public final int columnNum;
    public final String name;
    public final int type;
    public final String typeName;
    public final String clazz;
    public final int precision;
    public final int scale;
    public final String catalog;
    public final String schema;
    public final String table;

    public Column(int columnNum, String name, int type, String typeName, String clazz, int precision, int scale,
                  String catalog, String schema, String table) {
      this.columnNum = columnNum;
      this.name = name;
      this.type = type;
      this.typeName = typeName;
      this.clazz = clazz;
      this.precision = precision;
      this.scale = scale;
      this.catalog = catalog;
      this.schema = schema;
      this.table = table;
    }

    @Override
    public @NotNull String getName() {
      return name;
    }

    @Override
    public @Nullable String getTypeName() {
      return typeName;
    }

    @Override
    public int getType() {
      return type;
    }

    @Override
    public @Nullable String getJavaClassName() {
      return clazz;
    }

    /**
     * This column's value in the row.
     */
    public @Nullable Object getValue(@NotNull Row row) {
      // A row shorter than this column's index gives null instead of throwing.
      return columnNum < row.values.length ? row.values[columnNum] : null;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * A result row: its number in the result (from 1) and its values, one per column by {@link Column#columnNum}.
   */
  class Row implements Serializable {
    public final int rowNum;
    /**
     * The array is kept as given, not copied, so changing it changes the row.
     */
    public final Object[] values;

    /**
     * Rows are made only through create.
     */
    private Row(int rowNum, Object[] values) {
      this.rowNum = rowNum;
      this.values = values;
    }

    @NotNull
    public static Row create(int rowNum, Object @NotNull [] values) {
      return new Row(rowNum, values);
    }
  }
}
