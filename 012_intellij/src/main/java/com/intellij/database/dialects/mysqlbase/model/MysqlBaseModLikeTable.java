/*
 * Common mutable contract for tables and views: the column family is narrowed to a positioning
 * family of like-columns, and setters for comment and the system flag are added.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModLikeTable extends MysqlBaseLikeTable, BasicModTableOrView, BasicModNamedElement {
  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlBaseModLikeColumn> getColumns();

  @Override
  void setComment(@Nullable String comment);

  void setSystem(boolean system);
}
