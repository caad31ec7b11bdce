package com.intellij.database.psi;

import com.intellij.database.model.DasTableKey;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a table's key (primary or unique) of a data source's model.
 */
public class DbTableKeyImpl extends DbElementImpl<DasTableKey, DbTable> {
  /**
   * Parented by the table whose primary or unique key it is.
   */
  public DbTableKeyImpl(@NotNull DbTable parent, @NotNull DasTableKey delegate) {
    super(parent, delegate);
  }
}
