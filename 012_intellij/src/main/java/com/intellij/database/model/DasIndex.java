package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasIndex extends DasTableChild {
  /**
   * True when no two rows may hold the same indexed values.
   */
  boolean isUnique();

  /**
   * The order the index keeps the column's values in.
   */
  @NotNull Sorting getColumnSorting(@NotNull DasTypedObject column);

  /**
   * The order an index keeps a column's values in.
   */
  enum Sorting { ASCENDING, DESCENDING }
}
