/*
 * Mutable column of an H2 view. Its parent is the owning H2ModView, and its schema is reached
 * through that view rather than held by the column. It is a leaf with no child families.
 * importProperties fills the position, name and its flags, comment, data type and not-null flag
 * from a string map through PropertyConverter, and each absent key falls back to a default.
 */
package com.intellij.database.dialects.h2.model;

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

public interface H2ModViewColumn extends H2ViewColumn, H2ModLikeColumn, BasicModTableOrViewColumn {
  @Override
  default @NotNull H2ModView getView() {
    // The view and the parent are the same object, and getSchema below relies on this to reach the
    // schema.
    return getParent();
  }

  @Override
  @NotNull
  H2ModView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends H2ModViewColumn> getParentFamily();

  @Override
  default @NotNull H2ModSchema getSchema() {
    return getView().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A view column is a leaf, so the family list is empty.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String notNull = _properties.get("NotNull");

    // The position is parsed as a short, and a missing key gives position 0.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing data type becomes ModelConsts.NO_DATA_TYPE instead of null, because setDataType
    // takes a @NotNull argument; NotNull then defaults to false.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
  }
}
