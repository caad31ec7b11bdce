/*
 * Base mutable contract for DB2 module-like elements, joining naming and identification with a
 * nullable comment setter.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.Nullable;

public interface Db2ModLikeModuleElement extends Db2LikeModuleElement, BasicModNamedElement, BasicModIdentifiedElement {


  @Override
  void setComment(@Nullable String comment);
}
