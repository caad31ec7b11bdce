/*
 * Describes an editable column of a foreign table. Its parent is the foreign table, and it has no
 * child families. Each column gets a short position together with its name, comment and data type.
 * importProperties looks up each property by key in a string map, converts any value found with
 * PropertyConverter and calls each setter, using a default wherever a key is absent.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModForeignTableColumn extends ExaForeignTableColumn, ExaModLikeColumn {
  @NotNull
  @Override
  default ExaModForeignTable getForeignTable() {
    // The owning foreign table is simply the parent.
    return getParent();
  }

  @Override
  @NotNull
  ExaModForeignTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends ExaModForeignTableColumn> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are leaves, and the empty list stops traversal here.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");

    // A missing "Position" sets position 0. A missing "DataType" sets ModelConsts.NO_DATA_TYPE
    // rather than null, which keeps the @NotNull setDataType satisfied.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
