package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the LikeTable kinds share.
 */
public interface AseLikeTable extends AseMajorObject, BasicTableOrView, BasicMajorObject, BasicNamedElement, BasicIdentifiedElement {
  /**
   * The column family is positioning, ordered by position, while triggers are held in a naming and
   * identifying family.
   */
  @NotNull PositioningNamingFamily<? extends AseLikeColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends AseTrigger> getTriggers();

}
