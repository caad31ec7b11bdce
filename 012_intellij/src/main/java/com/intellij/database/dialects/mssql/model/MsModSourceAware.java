package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;

/**
 * What the ModSourceAware kinds share.
 */
public interface MsModSourceAware extends MsSourceAware, MsModSchemaObject, BasicModSourceAware, BasicModNamedElement, BasicModIdentifiedElement {
  void setEncrypted(boolean encrypted);

  /**
   * Only the length of the source text is set here, not the text itself.
   */
  void setSourceTextLength(int sourceTextLength);
}
