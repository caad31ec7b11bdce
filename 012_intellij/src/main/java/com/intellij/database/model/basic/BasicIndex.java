package com.intellij.database.model.basic;

import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasTypedObject;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicIndex extends BasicColumniation, DasIndex {
  @Override
  default boolean isUnique() {
    return false;
  }

  /**
   * The names of the columns sorted descending.
   */
  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  /**
   * The condition of a partial index (the rows it covers), or null.
   */
  @Override
  default @NotNull Sorting getColumnSorting(@NotNull DasTypedObject column) {
    // The name is matched exactly. Any column not listed sorts ascending.
    return getReverseColNames().contains(column.getName()) ? Sorting.DESCENDING : Sorting.ASCENDING;
  }

  default @Nullable String getCondition() {
    return null;
  }
}
