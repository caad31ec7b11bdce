package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object that belongs to a table (column, key, index, trigger).
 */
public interface DasTableChild extends DasObject {
  /**
   * Nullable, so callers must check it before use.
   */
  @Nullable DasTable getTable();

  /**
   * The columns it names (of a key, an index, a foreign key...), by name; none by default.
   */
  default @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    return MultiRef.empty();
  }
}
