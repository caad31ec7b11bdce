package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface GenericLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  /**
   * No default is given here, so every table-like kind must supply its columns. The positioning
   * family keeps the columns in order.
   */
  @NotNull PositioningNamingFamily<? extends GenericLikeColumn> getColumns();

  default @Nullable String getComment() {
    return null;
  }

  default boolean isSystem() {
    return false;
  }
}
