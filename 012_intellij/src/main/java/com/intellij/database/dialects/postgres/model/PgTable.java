package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTable;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Table kinds share.
 */
public interface PgTable extends PgGPlumBaseTable, PgLikeStoredTable {
  /**
   * Narrows the inherited families to Postgres element types, so implementations must return these
   * subtypes.
   */
  @Override
  @NotNull PositioningNamingFamily<? extends PgTableColumn> getColumns();

  @Override
  @NotNull NamingIdentifyingFamily<? extends PgCheck> getChecks();

  @Override
  @NotNull NamingIdentifyingFamily<? extends PgRule> getRules();

  @Override
  @NotNull NamingIdentifyingFamily<? extends PgTrigger> getTriggers();

  /**
   * Both partition flags default to false, so a table counts as plain unless an implementation
   * overrides them.
   */
  default boolean isPartitioned() {
    return false;
  }

  default boolean isPartition() {
    return false;
  }

  default @Nullable String getPartitionKey() {
    return null;
  }

  default @Nullable String getPartitionExpression() {
    return null;
  }
}
