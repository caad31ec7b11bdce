/*
 * Describes a modifiable table column. It fixes the parent to SparkModTable and the column's
 * family to a positioning naming family, reaches the schema through the table, and loads its state
 * from a string map through importProperties. A column is a leaf, so it reports no child families.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.HiveTableColumnSortingOrder;
import com.intellij.database.model.properties.HiveTableColumnType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkModTableColumn extends SparkTableColumn, SparkModLikeColumn, HiveBaseModTableColumn {

  /**
   * getTable and getParent return the same object, because the table is always the column's direct
   * parent.
   */
  @Override
  @NotNull
  default SparkModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  SparkModTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends SparkModTableColumn> getParentFamily();

  /**
   * Takes two hops: from the column to its table, then the table's own getSchema, which returns
   * the table's parent.
   */
  @Override
  @NotNull
  default SparkModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Returns an empty list because a column owns no child elements, so code walking families stops
   * here.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setType(@NotNull HiveTableColumnType type);

  @Override
  void setSorting(@NotNull HiveTableColumnSortingOrder sorting);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String type = _properties.get("Type");
    String sorting = _properties.get("Sorting");

    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setType(type != null ? PropertyConverter.importHiveTableColumnType(type) : HiveTableColumnType.REGULAR);
    setSorting(sorting != null ? PropertyConverter.importHiveTableColumnSortingOrder(sorting) : HiveTableColumnSortingOrder.NONE);
  }
}
