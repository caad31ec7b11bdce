package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the user-defined types share (alias types and table types): the type id the server gives them.
 */
public interface MsCustomType extends BasicNamedElement, BasicIdentifiedElement, BasicMajorObject {
  /**
   * The type id the server gives this type. An alias type imported without TypeId gets 0.
   */
  int getTypeId();
}
