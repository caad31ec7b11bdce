package com.intellij.database.datagrid.mutating;

import com.intellij.database.dataSource.connection.statements.ParameterizedStatementData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One statement with '?' parameters: its text, the parameters' offsets in it, and the values bound, in order. The
 * values before the escaping index are set, the ones from it on are compared with.
 */
public class RowQueryData implements Iterable<ColumnQueryData> {
  private final List<ColumnQueryData> myColumnsData;
  private final int[] myOffsets;
  private final String mySql;
  private final int myEscapingIndex;

  public RowQueryData(@NotNull List<ColumnQueryData> columnsData, int @Nullable [] offsets, @NotNull String sql) {
    // With escaping index 0, every value is compared with and none is set.
    this(columnsData, offsets, sql, 0);
  }

  /**
   * For example, with "UPDATE t SET a = ? WHERE id = ?" and escaping index 1, the first value is
   * set and the second is compared with. Offsets may be null.
   */
  public RowQueryData(@NotNull List<ColumnQueryData> columnsData, int @Nullable [] offsets, @NotNull String sql, int escapingIndex) {
    myColumnsData = columnsData;
    myOffsets = offsets;
    mySql = sql;
    myEscapingIndex = escapingIndex;
  }

  @NotNull
  public List<ColumnQueryData> getColumnsData() {
    return myColumnsData;
  }

  public int @Nullable [] getOffsets() {
    return myOffsets;
  }

  @NotNull
  public String getSql() {
    return mySql;
  }

  public int getEscapingIndex() {
    return myEscapingIndex;
  }

  @NotNull
  @Override
  public Iterator<ColumnQueryData> iterator() {
    return myColumnsData.iterator();
  }

  @NotNull
  public ParameterizedStatementData asParameterizedStatementData() {
    // One parameter per column value, in the order the values are bound.
    List<ParameterizedStatementData.Parameter> parameters =
      myColumnsData.stream().map(ParameterizedStatementData.Parameter::new).collect(Collectors.toList());
    return new ParameterizedStatementData(new ParameterizedStatementData.Basis(mySql, myOffsets),
                                          new ParameterizedStatementData.Decoration(parameters));
  }
}
