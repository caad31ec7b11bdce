/*
 * Editable model of a SQL Server routine inside a schema, which owns an argument family and a
 * column family. It combines the routine, major-object, table-like and source-aware editable
 * views, and importProperties fills its scalar fields from a string map. Each entry goes through
 * PropertyConverter to its setter, and a missing entry gets a fixed default.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.MsRoutineType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModRoutine extends MsRoutine, BasicModRoutine, MsModMajorObject, MsModLikeTable, MsModSourceAware {

  /**
   * Delegates to getParent, so a routine's schema is its direct parent;
   * MsModRoutineColumn.getSchema relies on this to reach the schema through the routine.
   */
  @Override
  default @NotNull MsModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull MsModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModRoutine> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModArgument> getArguments();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModRoutineColumn> getColumns();

  /**
   * The order is fixed, with arguments before columns, so any caller that iterates the families
   * sees the arguments first; Arrays.asList gives a fixed-size list that cannot be resized.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getArguments(), getColumns());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setEncrypted(boolean encrypted);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setRoutineType(@Nullable MsRoutineType routineType);

  /**
   * All twelve setters run on every call, so properties missing from the map overwrite earlier
   * values with defaults, and keys not read below are ignored.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String encrypted = _properties.get("Encrypted");
    String createdTimestamp = _properties.get("CreatedTimestamp");
    String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    String routineKind = _properties.get("RoutineKind");
    String routineType = _properties.get("RoutineType");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // An absent SourceTextLength imports as 0, and an absent Encrypted imports as false.
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setEncrypted(encrypted != null ? PropertyConverter.importBoolean(encrypted) : false);
    setCreatedTimestamp(createdTimestamp != null ? PropertyConverter.importDate(createdTimestamp) : null);
    setModifiedTimestamp(modifiedTimestamp != null ? PropertyConverter.importDate(modifiedTimestamp) : null);
    // An absent RoutineKind falls back to DasRoutine.Kind.NONE instead of null, which matches the
    // @NotNull setter.
    setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);
    // Unlike RoutineKind, a missing RoutineType is set to null, which the @Nullable setter allows.
    setRoutineType(routineType != null ? PropertyConverter.importMsRoutineType(routineType) : null);
  }
}
