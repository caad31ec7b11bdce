package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;

/**
 * What the ModCustomType kinds share.
 */
public interface MsModCustomType extends MsCustomType, BasicModNamedElement, BasicModIdentifiedElement, BasicModMajorObject {
  /**
   * The type id is an int, unlike the long object ids set on schema objects.
   */
  void setTypeId(int typeId);
}
