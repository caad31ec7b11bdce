/*
 * Describes a modifiable view column. Its parent is a SparkModView, the schema is reached through
 * that view, and it has no child families. importProperties loads the position, naming flags,
 * comment and data type from a string map, using defaults for absent keys.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModViewColumn;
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

public interface SparkModViewColumn extends SparkViewColumn, SparkModLikeColumn, HiveBaseModViewColumn {

  /**
   * The view is always the direct parent, so getView and getParent return the same object.
   */
  @Override
  @NotNull
  default SparkModView getView() {
    return getParent();
  }

  @Override
  @NotNull
  SparkModView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends SparkModViewColumn> getParentFamily();

  /**
   * Reaches the schema through the view, whose getSchema returns the view's own parent.
   */
  @Override
  @NotNull
  default SparkModSchema getSchema() {
    return getView().getSchema();
  }

  /**
   * A leaf element, so there are no families to walk.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  /**
   * Unlike the table column loader, this reads no Type or Sorting key. Absent keys reset Position
   * to 0, the name to ModelConsts.NO_NAME, the flags to false, the comment to null and DataType to
   * ModelConsts.NO_DATA_TYPE, since the data type setter does not accept null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");

    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
