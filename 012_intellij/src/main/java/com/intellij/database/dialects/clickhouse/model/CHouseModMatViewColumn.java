/*
 * Represents a column of a materialized view that can be changed in the database model. Lookups go
 * upward: the column's parent is the view, and the schema is reached through that view. The column
 * owns no child families, so it is a leaf of the model tree. importProperties fills each settable
 * property from a string map keyed by property name. It converts each value that is present
 * through PropertyConverter and falls back to a fixed default for each key that is absent.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CHouseModMatViewColumn extends CHouseMatViewColumn, CHouseModLikeColumn, BasicModTableOrViewColumn {
  @Override
  @NotNull
  default CHouseModMatView getMatView() {return getParent();}

  @Override
  @NotNull
  CHouseModMatView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CHouseModMatViewColumn> getParentFamily();

  @Override
  @NotNull
  default CHouseModSchema getSchema() {return getMatView().getSchema();}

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
    // An absent key resets its property rather than leaving it unchanged. A map holding only Name
    // yields position 0, all three name flags false, and a null comment and default expression.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // The data type setter is @NotNull, so an absent DataType falls back to
    // ModelConsts.NO_DATA_TYPE instead of null.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
}
