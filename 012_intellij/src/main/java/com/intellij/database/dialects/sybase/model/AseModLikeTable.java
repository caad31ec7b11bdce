package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModLikeTable kinds share.
 */
public interface AseModLikeTable extends AseLikeTable, AseModMajorObject, BasicModTableOrView, BasicModMajorObject, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * Narrows both families to their modifiable forms, so children can be edited through a
   * modifiable table.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends AseModLikeColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends AseModTrigger> getTriggers();

  /**
   * The system flag, which tables export only when it is true.
   */
  void setSystem(boolean system);
}
