package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicKey;

import org.jetbrains.annotations.Nullable;

/**
 * What the Key kinds share.
 */
public interface PgBaseKey extends PgBaseConstraint, BasicKey {
  @Override
  @Nullable PgBaseRegularTable getParent();

  default @Nullable PgBaseRegularTable getRegularTable() {
    return getParent();
  }

  /**
   * The major object is the parent table itself; it is null when the key has none.
   */
  @Override
  default @Nullable PgBaseRegularTable getMajorObject() {
    return getRegularTable();
  }
}
