package com.intellij.database.psi;

import com.intellij.database.model.DasColumn;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a table's column of a data source's model.
 */
public class DbColumnImpl extends DbElementImpl<DasColumn, DbTable> {
  public DbColumnImpl(@NotNull DbTable parent, @NotNull DasColumn delegate) {
    super(parent, delegate);
  }
}
