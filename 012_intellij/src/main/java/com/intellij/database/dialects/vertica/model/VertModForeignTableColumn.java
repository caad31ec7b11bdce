/*
 * Models a column of a foreign table, identified by its position within the parent's family. It
 * holds no children. importProperties reads Position first, then the name flags, the comment and
 * the data type. It converts each present value through PropertyConverter and substitutes a
 * default for each absent one.
 */
package com.intellij.database.dialects.vertica.model;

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

public interface VertModForeignTableColumn extends VertForeignTableColumn, VertModLikeColumn {

  @NotNull
  @Override
  default VertModForeignTable getForeignTable() {
    // The column's parent is its table, so the table getter delegates to getParent.
    return getParent();
  }

  @NotNull
  @Override
  VertModForeignTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends VertModForeignTableColumn> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are leaves of the model, so the family list is empty.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String value);

  @Override
  void setDataType(@NotNull DataType value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Position is read as a short, so a missing key stores 0. Columns are placed by position in a
    // positioning family, so several imports without Position all land at 0.
    String property;
    property = _properties.get("Position");
    setPosition(property != null ? PropertyConverter.importShort(property) : 0);
    property = _properties.get("Name");
    setName(property != null ? PropertyConverter.importString(property) : ModelConsts.NO_NAME);
    property = _properties.get("NameSurrogate");
    setNameSurrogate(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("NameScripted");
    setNameScripted(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("NameQuoted");
    setNameQuoted(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("Comment");
    setComment(property != null ? PropertyConverter.importString(property) : null);
    property = _properties.get("DataType");
    // A missing DataType falls back to ModelConsts.NO_DATA_TYPE, so the @NotNull setter never
    // receives null.
    setDataType(property != null ? PropertyConverter.importDataType(property) : ModelConsts.NO_DATA_TYPE);
  }
}
