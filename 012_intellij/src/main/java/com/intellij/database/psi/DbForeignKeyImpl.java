package com.intellij.database.psi;

import com.intellij.database.model.DasForeignKey;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a table's foreign key of a data source's model.
 */
public class DbForeignKeyImpl extends DbElementImpl<DasForeignKey, DbTable> {
  /**
   * The table that owns the key is the parent; the model's key is the delegate.
   */
  public DbForeignKeyImpl(@NotNull DbTable parent, @NotNull DasForeignKey delegate) {
    super(parent, delegate);
  }
}
