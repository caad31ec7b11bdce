package com.intellij.database.psi;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTable;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a table (or a view) of a data source's model.
 */
public class DbTableImpl extends DbElementImpl<DasTable, DbElement> implements DbTable {
  public DbTableImpl(@NotNull DbElement parent, @NotNull DasTable delegate) {
    super(parent, delegate);
  }

  @Override
  public boolean isSystem() {
    return myDelegate.isSystem();
  }

  @Override
  public boolean isTemporary() {
    return myDelegate.isTemporary();
  }

  @Override
  public @NotNull Set<DasColumn.Attribute> getColumnAttrs(@NotNull DasColumn column) {
    // The model knows its own columns, not their elements, so an element column is unwrapped to
    // its delegate before the model is asked.
    return myDelegate.getColumnAttrs(column instanceof DbElement ? (DasColumn)((DbElement)column).getDelegate() : column);
  }
}
