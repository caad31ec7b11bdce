/*
 * Modifiable model of one column of a Hive materialized view, held in the view's positioning
 * naming family. It reaches its schema through the view and has no child families.
 * importProperties sets position, name, naming flags, comment and data type from a string map.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModMatViewColumn extends HiveMatViewColumn, HiveModLikeColumn, BasicModTableOrViewColumn {
  @Override
  @NotNull
  default HiveModMatView getMatView() {
    return getParent();
  }

  @Override
  @NotNull
  HiveModMatView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends HiveModMatViewColumn> getParentFamily();

  @Override
  @NotNull
  default HiveModSchema getSchema() {
    return getMatView().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short _position);

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setDataType(@NotNull DataType _dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");

    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
