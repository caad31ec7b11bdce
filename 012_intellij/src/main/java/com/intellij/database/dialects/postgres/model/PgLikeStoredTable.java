package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLikeStoredTable;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the LikeStoredTable kinds share.
 */
public interface PgLikeStoredTable extends PgGPlumBaseLikeStoredTable {
  /**
   * Narrows the rule and trigger families to postgres types, so callers avoid casts.
   */
  @Override
  @NotNull NamingIdentifyingFamily<? extends PgRule> getRules();

  @Override
  @NotNull NamingIdentifyingFamily<? extends PgTrigger> getTriggers();
}
