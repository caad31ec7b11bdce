package com.intellij.database.psi;

import com.intellij.database.model.DasTrigger;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a table's trigger (or rule) of a data source's model.
 */
public class DbTriggerImpl extends DbElementImpl<DasTrigger, DbTable> {
  /**
   * Parented by the table the trigger or rule fires on.
   */
  public DbTriggerImpl(@NotNull DbTable parent, @NotNull DasTrigger delegate) {
    super(parent, delegate);
  }
}
