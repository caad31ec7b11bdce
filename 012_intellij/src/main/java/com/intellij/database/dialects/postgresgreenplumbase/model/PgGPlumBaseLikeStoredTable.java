package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseLikeStoredTable;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeStoredTable kinds share.
 */
public interface PgGPlumBaseLikeStoredTable extends PgBaseLikeStoredTable {
  /**
   * Narrows the schema to this dialect's schema type. Columns, rules and triggers are likewise
   * families of this dialect's element kinds.
   */
  @Override
  @Nullable PgGPlumBaseSchema getSchema();

  @Override
  @NotNull PositioningNamingFamily<? extends PgGPlumBaseLikeColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseRule> getRules();

  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseTrigger> getTriggers();
}
