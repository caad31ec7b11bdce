package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModLikeTable;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModLikeTable kinds share.
 */
public interface MsModLikeTable extends MsLikeTable, MsModSchemaObject, BasicModLikeTable, BasicModMajorObject, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * Narrows the read-only column family to a modifiable one, so columns fetched here can be
   * edited.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModLikeColumn> getColumns();
}
