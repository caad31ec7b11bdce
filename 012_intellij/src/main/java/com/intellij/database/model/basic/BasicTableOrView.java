package com.intellij.database.model.basic;

import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface BasicTableOrView extends BasicLikeTable {
  /**
   * Narrows the columns to a family that also positions and names them.
   */
  @Override
  @NotNull PositioningNamingFamily<? extends BasicTableOrViewColumn> getColumns();
}
