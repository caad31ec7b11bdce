package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseForeignKey;

import org.jetbrains.annotations.Nullable;

/**
 * What the ForeignKey kinds share.
 */
public interface PgGPlumBaseForeignKey extends PgBaseForeignKey {
  @Override
  @Nullable PgGPlumBaseLocalTable getParent();

  /**
   * Returns the parent itself, so it is null whenever the key has no parent table.
   */
  default @Nullable PgGPlumBaseLocalTable getLocalTable() {
    return getParent();
  }
}
