/*
 * Represents a column of a table that can be changed in the database model. Its parent is the
 * owning table, its schema is found through that table, and it has no child families. Besides the
 * position, name, comment, data type and default expression that materialized-view columns also
 * carry, it holds a column kind of type MysqlColumnKind. importProperties sets all of these from a
 * string map, converting the values that are present and substituting a default for each absent
 * key.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CHouseModTableColumn extends CHouseTableColumn, CHouseModLikeColumn, BasicModTableColumn {
  @Override
  @NotNull
  default CHouseModTable getTable() {return getParent();}

  @Override
  @NotNull
  CHouseModTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CHouseModTableColumn> getParentFamily();

  @Override
  @NotNull
  default CHouseModSchema getSchema() {return getTable().getSchema();}

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {return Collections.emptyList();}


  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Accepts null, which import passes when ColumnKind is missing.
   */
  void setColumnKind(@Nullable MysqlColumnKind columnKind);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String defaultExpression = _properties.get("DefaultExpression");
    String columnKind = _properties.get("ColumnKind");
    // Only the nine named keys are read, and any other entry in the map is ignored. A map holding
    // only Name gives position 0, all three name flags false, data type ModelConsts.NO_DATA_TYPE,
    // and a null comment, default expression and column kind.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
    // The column kind goes through its own converter, importMysqlColumnKind, rather than the
    // string or boolean ones used for the other keys.
    setColumnKind(columnKind != null ? PropertyConverter.importMysqlColumnKind(columnKind) : null);
  }
}
