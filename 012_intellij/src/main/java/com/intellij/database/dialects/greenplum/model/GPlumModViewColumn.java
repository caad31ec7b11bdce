/*
 * Defines the editable form of a Greenplum view column, where the owning view and the schema are
 * both reached through the parent link and no child families are reported. Its importProperties
 * reads a map of string properties keyed by name, converts each entry that is present with
 * PropertyConverter, and passes the result to the matching setter, using a fixed default for any
 * key that is absent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModViewColumn;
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

public interface GPlumModViewColumn extends GPlumViewColumn, PgGPlumBaseModViewColumn {

  // contained object
  @Override
  @NotNull
  default GPlumModView getView() {
    // The view is the parent itself, so getView and getParent always return the same object.
    return getParent();
  }

  @Override
  @NotNull
  GPlumModView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends GPlumModViewColumn> getParentFamily();

  @Override
  @NotNull
  default GPlumModSchema getSchema() {
    // The schema is looked up through the view on each call rather than being stored on the
    // column.
    return getView().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An empty list means a column reports no child families.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean isNotNull);

  @Override
  void setStateNumber(long stateNumber);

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
    String stateNumber = _properties.get("StateNumber");
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
  }
}
