package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface AseModSourceAware extends AseSourceAware, BasicModSourceAware, BasicModNamedElement, BasicModIdentifiedElement {
  void setComment(@Nullable String comment);

  void setObjectId(long objectId);

  void setSourceTextLength(int sourceTextLength);

  void setStateNumber(int stateNumber);
}
