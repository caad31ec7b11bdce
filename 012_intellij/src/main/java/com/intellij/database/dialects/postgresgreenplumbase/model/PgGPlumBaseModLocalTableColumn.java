package com.intellij.database.dialects.postgresgreenplumbase.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLocalTableColumn kinds share.
 */
public interface PgGPlumBaseModLocalTableColumn extends PgGPlumBaseLocalTableColumn, PgGPlumBaseModTableColumn {
  @Override
  @NotNull PgGPlumBaseModLocalTable getParent();

  /**
   * A column's parent is its local table, so this just returns getParent.
   */
  @Override
  default @NotNull PgGPlumBaseModLocalTable getLocalTable() {
    return getParent();
  }

  /**
   * Takes a name, not a sequence element; null is allowed.
   */
  void setBelongingSequenceName(@Nullable String belongingSequenceName);
}
