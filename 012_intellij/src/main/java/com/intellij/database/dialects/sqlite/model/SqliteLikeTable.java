package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;

import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface SqliteLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  /**
   * These null and false defaults are exactly what the table and view exporters skip, so an unset
   * value writes nothing.
   */
  default @Nullable String getComment() {
    return null;
  }

  default boolean isSystem() {
    return false;
  }
}
