package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSchemaObject kinds share.
 */
public interface AseModSchemaObject extends AseSchemaObject, BasicModSchemaObject, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * Setters for the shared values. Tables and functions treat Long.MIN_VALUE and -1 as unset.
   */
  void setComment(@Nullable String comment);

  void setObjectId(long objectId);

  void setStateNumber(int stateNumber);
}
