/*
 * Mutable Hive table column. It combines the generic modifiable column shape with table-only
 * setters for column type and sorting order. Its table and schema are derived from a parent that
 * is declared non-null.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.HiveTableColumnSortingOrder;
import com.intellij.database.model.properties.HiveTableColumnType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseModTableColumn extends HiveBaseTableColumn, HiveBaseModLikeColumn, BasicModTableColumn {
  /**
   * getSchema calls this, so a column's schema is always its parent table's schema.
   */
  @Override
  default @NotNull HiveBaseModTable getTable() {return getParent();}

  @Override
  @NotNull HiveBaseModTable getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends HiveBaseModTableColumn> getParentFamily();

  @Override
  default @NotNull HiveBaseModSchema getSchema() { return getTable().getSchema();}

  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String value);

  @Override
  void setDataType(@NotNull DataType dataType);

  void setType(@NotNull HiveTableColumnType value);

  void setSorting(@NotNull HiveTableColumnSortingOrder value);
}
