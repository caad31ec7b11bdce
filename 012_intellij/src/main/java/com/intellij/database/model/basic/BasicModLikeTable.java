package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface BasicModLikeTable extends BasicLikeTable, BasicModElement {
  /**
   * Narrows the columns to the changeable family type, so callers can edit them without a cast.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends BasicModLikeColumn> getColumns();

  default void setSystem(boolean system) {}

  default void setTemporary(boolean temporary) {}
}
