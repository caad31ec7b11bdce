package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface ExaLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  /**
   * Columns are typed as ExaLikeColumn, so tables and views can share this accessor.
   */
  @NotNull PositioningNamingFamily<? extends ExaLikeColumn> getColumns();

  /**
   * Null means no comment. Export writes a comment only when one is set.
   */
  default @Nullable String getComment() {
    return null;
  }

  /**
   * Long.MIN_VALUE is the "no object id" value. Export skips it, and import falls back to it.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }
}
