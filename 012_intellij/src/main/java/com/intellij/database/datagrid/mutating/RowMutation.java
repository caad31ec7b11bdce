package com.intellij.database.datagrid.mutating;

import com.intellij.database.datagrid.DataConsumer;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A change of one row: the row as it is, and the columns with their new values.
 */
public class RowMutation {
  private final DataConsumer.Row myRow;
  private final List<ColumnQueryData> myData;

  public RowMutation(@NotNull DataConsumer.Row row, @NotNull List<ColumnQueryData> data) {
    myRow = row;
    // The list is kept as passed, not copied; each entry is a column with the value it is to get.
    myData = data;
  }

  @NotNull
  public DataConsumer.Row getRow() {
    return myRow;
  }

  @NotNull
  public List<ColumnQueryData> getData() {
    return myData;
  }
}
