package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModLikeStoredTable;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModLikeStoredTable kinds share.
 */
public interface PgGPlumBaseModLikeStoredTable extends PgGPlumBaseLikeStoredTable, PgBaseModLikeStoredTable {
  /**
   * Each override narrows the return type to the modifiable kind, so callers can edit the schema,
   * columns, rules and triggers reached from here without casting.
   */
  @Override
  @NotNull PgGPlumBaseModSchema getSchema();

  @Override
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseModLikeColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModRule> getRules();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModTrigger> getTriggers();
}
