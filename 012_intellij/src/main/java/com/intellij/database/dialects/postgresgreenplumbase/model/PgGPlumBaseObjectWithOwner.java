/*
 * Supplies defaults of no owner (null) and not faceless, so implementers without ownership data
 * need not override either method.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner;

import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseObjectWithOwner extends PgBaseObjectWithOwner {
  @Nullable
  @Override
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }
}
