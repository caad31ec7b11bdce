package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicForeignKey;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ForeignKey kinds share.
 */
public interface PgBaseForeignKey extends PgBaseConstraint, BasicForeignKey {
  @Override
  @Nullable PgBaseRegularTable getParent();

  default @Nullable PgBaseRegularTable getRegularTable() {
    return getParent();
  }

  /**
   * The major object is the table that holds the key.
   */
  @Override
  default @Nullable PgBaseRegularTable getMajorObject() {
    return getRegularTable();
  }

  /**
   * Defaults for kinds that keep no referenced table: an id of 0 and an immutable empty list of
   * column positions.
   */
  default long getRefTableId() {
    return 0L;
  }

  default @NotNull List<Short> getRefColPositions() {
    return Collections.emptyList();
  }
}
