package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface BasicModTableOrView extends BasicTableOrView, BasicModLikeTable {
  /**
   * Narrows the columns to a changeable family, so they can be edited without a cast.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends BasicModTableOrViewColumn> getColumns();
}
