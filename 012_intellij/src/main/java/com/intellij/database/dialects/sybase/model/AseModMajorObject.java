package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModMajorObject kinds share.
 */
public interface AseModMajorObject extends AseMajorObject, BasicModMajorObject, BasicModNamedElement, BasicModIdentifiedElement {
  void setComment(@Nullable String comment);

  void setObjectId(long objectId);

  void setStateNumber(int stateNumber);
}
