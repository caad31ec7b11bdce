package com.intellij.database.psi;

import com.intellij.database.model.DasIndex;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a table's index of a data source's model.
 */
public class DbIndexImpl extends DbElementImpl<DasIndex, DbTable> {
  /**
   * Parented by the indexed table; the model's index is the delegate.
   */
  public DbIndexImpl(@NotNull DbTable parent, @NotNull DasIndex delegate) {
    super(parent, delegate);
  }
}
