package com.intellij.database.datagrid.mutating;

import com.intellij.database.datagrid.DataConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column and the value a statement binds for it (a value set, or a value a WHERE clause compares with).
 */
public class ColumnQueryData implements ColumnDescriptor {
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

  @NotNull
  @Override
  public String getName() {
    return myColumn.getName();
  }

  @Nullable
  @Override
  public String getTypeName() {
    return myColumn.getTypeName();
  }

  @Override
  public int getType() {
    return myColumn.getType();
  }

  @Nullable
  @Override
  public String getJavaClassName() {
    return myColumn.getJavaClassName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ColumnQueryData)) return false;
    ColumnQueryData data = (ColumnQueryData)o;
    // Values are compared with deepEquals, so arrays are equal by content: two byte[] holding the
    // same bytes give equal data.
    return myColumn.equals(data.myColumn) && java.util.Objects.deepEquals(myObject, data.myObject);
  }

  @Override
  public int hashCode() {
    // Object[] and byte[] hash by content to agree with equals; other values use their own
    // hashCode, and null gives 0.
    return 31 * myColumn.hashCode() + (myObject instanceof Object[] ? java.util.Arrays.deepHashCode((Object[])myObject)
                                       : myObject instanceof byte[] ? java.util.Arrays.hashCode((byte[])myObject)
                                       : java.util.Objects.hashCode(myObject));
  }
}
