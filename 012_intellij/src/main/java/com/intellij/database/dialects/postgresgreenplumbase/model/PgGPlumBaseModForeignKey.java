package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModForeignKey;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModForeignKey kinds share.
 */
public interface PgGPlumBaseModForeignKey extends PgGPlumBaseForeignKey, PgBaseModForeignKey {
  @Override
  @NotNull PgGPlumBaseModLocalTable getParent();

  /**
   * Narrows the owning table to the modifiable kind, declared non-null.
   */
  @Override
  default @NotNull PgGPlumBaseModLocalTable getLocalTable() {
    return getParent();
  }
}
