/*
 * Defines the read side of a SQL Server routine as kept in the model: a routine sits under a
 * nullable schema and owns two child families, its arguments and its columns. Most property
 * getters here return fixed defaults. exportProperties writes only the values that differ from
 * those defaults, so any property left at its default is left out of the export. getPropertyNames
 * lists the same twelve keys in the same order that exportProperties emits them.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.MsRoutineType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsRoutine extends BasicRoutine, MsMajorObject, MsLikeTable, MsSourceAware {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  default @Nullable MsSchema getSchema() {
    // The schema is the parent itself, and both may be null.
    return getParent();
  }

  @Override
  @Nullable MsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends MsRoutine> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends MsArgument> getArguments();

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends MsRoutineColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.ARGUMENT, ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getArguments(), getColumns());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  default boolean isEncrypted() {
    return false;
  }

  @Override
  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  @Override
  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  @Override
  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  /**
   * Declared here rather than inherited; a null result keeps RoutineType out of the export.
   */
  default @Nullable MsRoutineType getRoutineType() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    boolean encrypted = isEncrypted();
    if (encrypted) consumer.accept("Encrypted", PropertyConverter.export(encrypted));
    Date createdTimestamp = getCreatedTimestamp();
    if (createdTimestamp != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(createdTimestamp));
    Date modifiedTimestamp = getModifiedTimestamp();
    if (modifiedTimestamp != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(modifiedTimestamp));
    DasRoutine.Kind routineKind = getRoutineKind();
    if (routineKind != null && routineKind != DasRoutine.Kind.NONE) consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
    MsRoutineType routineType = getRoutineType();
    if (routineType != null) consumer.accept("RoutineType", PropertyConverter.export(routineType));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "Encrypted", "CreatedTimestamp", "ModifiedTimestamp", "RoutineKind", "RoutineType");
  }
}
