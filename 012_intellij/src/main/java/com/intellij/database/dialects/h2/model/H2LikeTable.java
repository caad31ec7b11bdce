package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the LikeTable kinds share.
 */
public interface H2LikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  /**
   * Implementations narrow this: tables return an H2TableColumn family and views return an
   * H2ViewColumn family.
   */
  @NotNull PositioningNamingFamily<? extends H2LikeColumn> getColumns();
}
