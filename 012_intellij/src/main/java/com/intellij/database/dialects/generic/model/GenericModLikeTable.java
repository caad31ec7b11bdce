package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeTable kinds share.
 */
public interface GenericModLikeTable extends GenericLikeTable, BasicModTableOrView, BasicModMajorObject, BasicModNamedElement {
  /**
   * Narrows getColumns to the Mod form, so edits made through a modifiable table reach modifiable
   * columns in their positioned order.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends GenericModLikeColumn> getColumns();

  void setComment(@Nullable String comment);

  void setSystem(boolean system);
}
