package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface CHouseLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  @NotNull PositioningNamingFamily<? extends CHouseLikeColumn> getColumns();

  default @Nullable String getComment() {
    return null;
  }

  /**
   * Three states: null means unknown, distinct from an explicit FALSE; only null is omitted on
   * export.
   */
  default @Nullable Boolean getTemporary() {
    return null;
  }

  @Override
  default boolean isTemporary() {
    // Both null and FALSE read as not temporary here.
    return Boolean.TRUE.equals(getTemporary());
  }
}
