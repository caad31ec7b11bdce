/*
 * Adds the modifiable side of a Hive view column: a column whose parent is a HiveModView. The
 * schema is reached through that view, and the column has no child families. importProperties
 * rebuilds position, name, name flags, comment and data type from a map of exported strings,
 * applying a default for each missing key.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModViewColumn extends HiveViewColumn, HiveModLikeColumn, HiveBaseModViewColumn {
  @NotNull
  @Override
  default HiveModView getView() {
    // The owning view is the column's parent; getSchema below goes through it.
    @NotNull HiveModView view = getParent();
    return view;
  }

  @NotNull
  @Override
  HiveModView getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HiveModViewColumn> getParentFamily();

  @NotNull
  @Override
  default HiveModSchema getSchema() {
    // The schema is the view's parent, two levels above the column.
    @NotNull HiveModSchema schema = getView().getSchema();
    return schema;
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are leaves in the model tree, so no child families are reported.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> families = Collections.emptyList();
    return families;
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String position = _properties.get("Position");
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    @Nullable String dataType = _properties.get("DataType");
    // A missing Position becomes 0, and the cast is needed because the setter takes a short.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing DataType falls back to the NO_DATA_TYPE marker, so the setter always receives a
    // non-null value.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
