package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;

/**
 * What the ModSourceAware kinds share.
 */
public interface AseModSourceAware extends AseSourceAware, AseModSchemaObject, BasicModSourceAware, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * 0 is the length functions treat as unset and leave out of export.
   */
  void setSourceTextLength(int sourceTextLength);
}
