package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModTable;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModTable kinds share.
 */
public interface PgGPlumBaseModTable extends PgGPlumBaseTable, PgGPlumBaseModLikeStoredTable, PgBaseModTable {
  /**
   * The schema and the families are narrowed to modifiable kinds.
   */
  @Override
  @NotNull PgGPlumBaseModSchema getSchema();

  @Override
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseModTableColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModCheck> getChecks();

  void setAncestorIds(@NotNull List<Long> ancestorIds);

  /**
   * Wraps with Arrays.asList. Ancestors are a list, so their order is kept; successors are a set.
   */
  default void setAncestorIds(Long... ancestorIds) {
    setAncestorIds(Arrays.asList(ancestorIds));
  }

  void setSuccessorIds(@NotNull Set<Long> successorIds);
}
