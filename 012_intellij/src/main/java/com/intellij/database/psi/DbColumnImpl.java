package com.intellij.database.psi;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The element of a table's column of a data source's model: a column itself (its type, position and table those of the model's
 * column; its table the table's element).
 */
public class DbColumnImpl extends DbElementImpl<DasColumn, DbTable> implements DasColumn {
  public DbColumnImpl(@NotNull DbTable parent, @NotNull DasColumn delegate) {
    super(parent, delegate);
  }

  @Override
  public @NotNull DataType getDataType() {
    // Type, nullability, default and position come straight from the model's column.
    return myDelegate.getDataType();
  }

  @Override
  public boolean isNotNull() {
    return myDelegate.isNotNull();
  }

  @Override
  public @Nullable String getDefault() {
    return myDelegate.getDefault();
  }

  @Override
  public short getPosition() {
    return myDelegate.getPosition();
  }

  @Override
  public @Nullable DasTable getTable() {
    DbElement parent = getDasParent();
    // Prefers the parent element, so the table returned is a DbElement when the column hangs under
    // one. Otherwise it falls back to the model's table.
    return parent instanceof DasTable ? (DasTable)parent : myDelegate.getTable();
  }
}
