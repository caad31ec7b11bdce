/*
 * Declares the editable form of a column that belongs to a generic view. The parent is narrowed to
 * a modifiable view, and the schema is found through that view. It adds setters for position,
 * comment, data type and nullability. The column is a leaf with no child families, and
 * importProperties fills those properties and the name fields from a string map.
 */
package com.intellij.database.dialects.generic.model;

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

public interface GenericModViewColumn extends GenericViewColumn, GenericModLikeColumn, BasicModTableOrViewColumn {
  @Override
  default @NotNull GenericModView getView() {
    return getParent();
  }

  @Override
  @NotNull GenericModView getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends GenericModViewColumn> getParentFamily();

  @Override
  default @NotNull GenericModSchema getSchema() {
    // Goes to the view, then through the view's getSchema, which by default returns the view's
    // parent schema.
    return getView().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean value);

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

    // As with table columns, the constant 0 fits in a short, so the conditional is typed short. A
    // missing Position gives position 0.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing DataType falls back to ModelConsts.NO_DATA_TYPE because the setter is @NotNull.
    // Unlike a table column, no sequence identity or default expression is imported here.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
  }
}
