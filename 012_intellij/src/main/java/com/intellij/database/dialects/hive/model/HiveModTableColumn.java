/*
 * Describes a mutable Hive table column, a leaf in the model whose parent is a table and whose
 * schema is reached through that table. Importing from a property map sets its position, name
 * flags, comment, data type, column kind and sort order, converting present strings with
 * PropertyConverter and using defaults for absent ones.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModTableColumn extends HiveTableColumn, HiveModLikeColumn, HiveBaseModTableColumn {
  
  /**
   * A column's parent is its table, returned as is.
   */
  @Override
  default @NotNull HiveModTable getTable() {
    @NotNull HiveModTable _result_ = getParent();
    return _result_;
  }
  
  @Override
  @NotNull
  HiveModTable getParent();
  
  /**
   * The parent family keeps columns in position order and is the same family type that
   * HiveModTable.getColumns returns.
   */
  @Override
  @NotNull
  ModPositioningNamingFamily<? extends HiveModTableColumn> getParentFamily();
  
  /**
   * Takes two hops up: from the column to the table via getParent, then from the table to the
   * schema via the table's own getSchema.
   */
  @Override
  default @NotNull HiveModSchema getSchema() {
    @NotNull HiveModSchema _result_ = getTable().getSchema();
    return _result_;
  }
  
  /**
   * Columns are leaves, so there are no child families to traverse.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Collections.emptyList();
    return _result_;
  }
  
  @Override
  void setPosition(short value);
  
  @Override
  void setComment(@Nullable String value);
  
  @Override
  void setDataType(@NotNull DataType value);
  
  @Override
  void setType(@NotNull HiveTableColumnType value);
  
  @Override
  void setSorting(@NotNull HiveTableColumnSortingOrder value);
  
  /**
   * Position is set first; absent keys give position 0, NO_NAME, false flags, a null comment,
   * NO_DATA_TYPE, the REGULAR type and NONE sorting. A map holding only Name and DataType
   * therefore yields a regular, unsorted column at position 0.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String Position = _properties.get("Position");
    @Nullable String Name = _properties.get("Name");
    @Nullable String NameSurrogate = _properties.get("NameSurrogate");
    @Nullable String NameScripted = _properties.get("NameScripted");
    @Nullable String NameQuoted = _properties.get("NameQuoted");
    @Nullable String Comment = _properties.get("Comment");
    @Nullable String DataType = _properties.get("DataType");
    @Nullable String Type = _properties.get("Type");
    @Nullable String Sorting = _properties.get("Sorting");
    // Position is a short, and the constant 0 fits in that range, so the conditional has type
    // short and matches setPosition.
    setPosition(Position != null ? PropertyConverter.importShort(Position) : 0);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setDataType(DataType != null ? PropertyConverter.importDataType(DataType) : ModelConsts.NO_DATA_TYPE);
    setType(Type != null ? PropertyConverter.importHiveTableColumnType(Type) : HiveTableColumnType.REGULAR);
    setSorting(Sorting != null ? PropertyConverter.importHiveTableColumnSortingOrder(Sorting) : HiveTableColumnSortingOrder.NONE);
  }
}
