package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLikeTable;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the LikeTable kinds share (tables, views, table types and routines: the objects with columns).
 */
public interface MsLikeTable extends MsSchemaObject, BasicLikeTable, BasicMajorObject, BasicNamedElement, BasicIdentifiedElement {
  /**
   * Narrows the column family to MsLikeColumn, so every like-table kind hands out columns of the
   * shared column type.
   */
  @Override
  @NotNull PositioningNamingFamily<? extends MsLikeColumn> getColumns();
}
