package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseKey;

import org.jetbrains.annotations.Nullable;

/**
 * What the Key kinds share.
 */
public interface PgGPlumBaseKey extends PgBaseKey {
  @Override
  @Nullable PgGPlumBaseLocalTable getParent();

  /**
   * Returns the parent itself, so it is null whenever the key has no table.
   */
  default @Nullable PgGPlumBaseLocalTable getLocalTable() {
    return getParent();
  }
}
