/*
 * Editable model of a column in a SQL Server routine's result, with the routine as its parent.
 * Schema lookup goes up through the routine, and importProperties sets the position, name flags,
 * comment, data type and nullability from a string map, using defaults for absent entries.
 */
package com.intellij.database.dialects.mssql.model;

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

public interface MsModRoutineColumn extends MsRoutineColumn, MsModLikeColumn {

  @Override
  default @NotNull MsModRoutine getRoutine() {
    return getParent();
  }

  @Override
  @NotNull MsModRoutine getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModRoutineColumn> getParentFamily();

  /**
   * Walks two levels up, from the column to its routine and then to the routine's schema, which
   * the routine's default getSchema returns as its own parent.
   */
  @Override
  default @NotNull MsModSchema getSchema() {
    return getRoutine().getSchema();
  }

  /**
   * Returns an immutable empty list because a routine column owns no child families.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * The position is a short, so imported values must fit its range; an absent Position becomes 0.
   */
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  /**
   * Every field is reassigned on each call, so importing a map that has only Name resets the
   * position to 0, the flags to false, the comment to null and the data type to
   * ModelConsts.NO_DATA_TYPE.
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
    String notNull = _properties.get("NotNull");

    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // An absent DataType uses ModelConsts.NO_DATA_TYPE so that the @NotNull setter never receives
    // null.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
  }
}
