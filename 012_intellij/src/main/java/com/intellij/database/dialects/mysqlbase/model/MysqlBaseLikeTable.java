/*
 * Models a table-like major object whose getColumns narrows the column type to MysqlBaseLikeColumn
 * within a positioning naming family. Comment defaults to null and isSystem to false.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends MysqlBaseLikeColumn> getColumns();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isSystem() {
    return false;
  }
}
