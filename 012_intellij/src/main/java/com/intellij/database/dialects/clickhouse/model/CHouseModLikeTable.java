package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeTable kinds share.
 */
public interface CHouseModLikeTable extends CHouseLikeTable, BasicModTableOrView, BasicModMajorObject, BasicModNamedElement {
  @Override
  @NotNull ModPositioningNamingFamily<? extends CHouseModLikeColumn> getColumns();

  void setComment(@Nullable String comment);

  /**
   * Null restores the unknown state, which isTemporary reads as false and export omits.
   */
  void setTemporary(@Nullable Boolean temporary);

  @Override
  default void setTemporary(boolean temporary) {
    // The primitive overload always stores a non-null value, so it cannot reset the flag to
    // unknown.
    setTemporary(Boolean.valueOf(temporary));
  }
}
