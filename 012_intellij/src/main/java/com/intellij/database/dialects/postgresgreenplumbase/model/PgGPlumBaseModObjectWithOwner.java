package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModObjectWithOwner;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModObjectWithOwner kinds share.
 */
public interface PgGPlumBaseModObjectWithOwner extends PgGPlumBaseObjectWithOwner, PgBaseModObjectWithOwner {
  void setFaceless(boolean faceless);

  /**
   * A null owner is accepted, so an object can be kept without a known owner.
   */
  void setOwner(@Nullable String owner);

  void setStateNumber(long stateNumber);
}
