/*
 * Narrows the stored-table contract from PgGPlumBaseLikeStoredTable so that schema, columns, rules
 * and triggers come back as GPlum model types, and supplies default answers for comment, owner and
 * the flags. Implementations must provide the four abstract accessors; the rest can be left to the
 * defaults.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLikeColumn;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLikeStoredTable;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumLikeStoredTable extends PgGPlumBaseLikeStoredTable {
  @Nullable
  @Override
  GPlumSchema getSchema();

  @NotNull
  @Override
  PositioningNamingFamily<@NotNull ? extends PgGPlumBaseLikeColumn> getColumns();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumRule> getRules();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumTrigger> getTriggers();

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @Nullable
  @Override
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  /**
   * Zero is the value that the exporters in this package treat as unset and skip.
   */
  @Override
  default long getStateNumber() {
    return 0;
  }
}
