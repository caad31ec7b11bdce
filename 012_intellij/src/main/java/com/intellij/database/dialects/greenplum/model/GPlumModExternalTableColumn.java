/*
 * Models an editable column of a Greenplum external table and fills it from a string map. The
 * column finds its schema by walking two levels up, from column to external table to schema, and
 * it reports no child families. importProperties converts each present key through
 * PropertyConverter and otherwise applies a default, so an import overwrites every field.
 */
package com.intellij.database.dialects.greenplum.model;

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

public interface GPlumModExternalTableColumn extends GPlumExternalTableColumn, GPlumModLikeColumn {
  @Override
  default @NotNull GPlumModExternalTable getExternalTable() {
    @NotNull GPlumModExternalTable _result = getParent();
    return _result;
  }

  @Override
  @NotNull GPlumModExternalTable getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends GPlumModExternalTableColumn> getParentFamily();

  /**
   * Delegates to the owning external table's getSchema, which returns that table's parent.
   */
  @Override
  default @NotNull GPlumModSchema getSchema() {
    @NotNull GPlumModSchema _result = getExternalTable().getSchema();
    return _result;
  }

  /**
   * A column has no nested elements, so this returns the immutable empty list, and traversal of
   * child families stops here.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result = Collections.emptyList();
    return _result;
  }

  @Override
  void setPosition(short _value);

  @Override
  void setComment(@Nullable String _value);

  @Override
  void setDataType(@NotNull DataType _value);

  @Override
  void setNotNull(boolean _value);

  @Override
  void setStateNumber(long _value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String Position = _properties.get("Position");
    final String Name = _properties.get("Name");
    final String NameSurrogate = _properties.get("NameSurrogate");
    final String NameScripted = _properties.get("NameScripted");
    final String NameQuoted = _properties.get("NameQuoted");
    final String Comment = _properties.get("Comment");
    final String DataType = _properties.get("DataType");
    final String NotNull = _properties.get("NotNull");
    final String StateNumber = _properties.get("StateNumber");
    // Absent keys give position 0, ModelConsts.NO_NAME, ModelConsts.NO_DATA_TYPE, a null comment,
    // false for every flag and state number 0. The explicit short cast is needed because the
    // ternary's other branch is a short.
    setPosition((Position != null) ? PropertyConverter.importShort(Position) : ((short)0));
    setName((Name != null) ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate((NameSurrogate != null) ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted((NameScripted != null) ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted((NameQuoted != null) ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment((Comment != null) ? PropertyConverter.importString(Comment) : null);
    setDataType((DataType != null) ? PropertyConverter.importDataType(DataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull((NotNull != null) ? PropertyConverter.importBoolean(NotNull) : false);
    setStateNumber((StateNumber != null) ? PropertyConverter.importLong(StateNumber) : 0L);
  }
}
