package com.intellij.database.datagrid.mutating;

import com.intellij.database.datagrid.DataConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column and the value a statement binds for it (a value set, or a value a WHERE clause compares with).
 */
public class ColumnQueryData {
  private final DataConsumer.Column myColumn;
  private final Object myObject;

  public ColumnQueryData(@NotNull DataConsumer.Column column, @Nullable Object object) {
    myColumn = column;
    myObject = object;
  }

  @NotNull
  public DataConsumer.Column getColumn() {
    return myColumn;
  }

  @Nullable
  public Object getObject() {
    return myObject;
  }
}
