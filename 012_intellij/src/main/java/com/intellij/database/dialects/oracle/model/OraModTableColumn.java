/*
 * Models an editable Oracle table column owned by a table. It reaches its schema through that
 * table and has no child families. `importProperties` applies the same present-or-default pattern
 * as the table, calling each of the column's setters once per import.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModTableColumn extends OraTableColumn, OraModLikeColumn, BasicModTableColumn {
  @Override
  @NotNull
  default OraModTable getTable() {
    @NotNull OraModTable parent = getParent();
    return parent;
  }

  @Override
  @NotNull
  OraModTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends OraModTableColumn> getParentFamily();

  @Override
  @NotNull
  default OraModSchema getSchema() {
    // The schema is found in two hops: column to parent table, then the table's parent schema.
    @NotNull OraModSchema schema = getTable().getSchema();
    return schema;
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A column owns no child elements, so it reports an immutable empty family list.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> result = Collections.emptyList();
    return result;
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  void setAutoInc(boolean autoInc);

  void setDefaultOnNull(boolean defaultOnNull);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  default void importProperties(@NotNull Map<String,String> _properties) {
    String Position = _properties.get("Position");
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String DataType = _properties.get("DataType");
    String NotNull = _properties.get("NotNull");
    String AutoInc = _properties.get("AutoInc");
    String DefaultOnNull = _properties.get("DefaultOnNull");
    String DefaultExpression = _properties.get("DefaultExpression");
    // `Position` is parsed into a short, and an absent key leaves the position at 0.
    setPosition(Position != null ? PropertyConverter.importShort(Position) : 0);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // `setDataType` takes a non-null value, so an absent `DataType` maps to
    // `ModelConsts.NO_DATA_TYPE` rather than null.
    setDataType(DataType != null ? PropertyConverter.importDataType(DataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(NotNull != null ? PropertyConverter.importBoolean(NotNull) : false);
    // The flags `NotNull`, `AutoInc` and `DefaultOnNull` all default to false, so a map without
    // them produces a nullable column with no auto-increment.
    setAutoInc(AutoInc != null ? PropertyConverter.importBoolean(AutoInc) : false);
    setDefaultOnNull(DefaultOnNull != null ? PropertyConverter.importBoolean(DefaultOnNull) : false);
    setDefaultExpression(DefaultExpression != null ? PropertyConverter.importString(DefaultExpression) : null);
  }

}
