package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModKey;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModKey kinds share.
 */
public interface PgGPlumBaseModKey extends PgGPlumBaseKey, PgBaseModKey {
  /**
   * A key's parent is always its local table, so getLocalTable below just returns getParent.
   */
  @Override
  @NotNull PgGPlumBaseModLocalTable getParent();

  @Override
  default @NotNull PgGPlumBaseModLocalTable getLocalTable() {
    return getParent();
  }
}
