/*
 * Describes a DB2 object type as a model node under a schema that owns two child families,
 * attributes and methods, listed in the same order by kind and by family. Most property getters
 * default to an empty value (null, false, zero or the no-data-type constant). exportProperties
 * passes a name–value consumer only the properties that differ from those empty values, in the
 * order getPropertyNames reports.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.Db2DataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2DefType extends BasicMajorObject, Db2LikeDefType {
  @Override
  default @NotNull ObjectKind getKind() {return ObjectKind.OBJECT_TYPE;}

  /**
   * The schema is simply the parent, so the two are null together.
   */
  @Override
  default @Nullable Db2Schema getSchema() {return getParent();}

  @Override
  @Nullable
  Db2Schema getParent();

  /**
   * By default the type reports no family that contains it.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends Db2DefType> getParentFamily() {return null;}

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends Db2DefTypeAttribute> getAttributes();

  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends Db2Method> getMethods();

  /**
   * These kinds line up by index with the families from getFamilies: position 0 is attributes and
   * position 1 is methods, so the two lists must change together.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.METHOD);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    // The getAttributes and getMethods accessors are called on each call, and the result is the
    // fixed-size list that Arrays.asList gives.
    return Arrays.asList(getAttributes(), getMethods());
  }

  @Override
  default @Nullable String getComment() {return null;}

  @Override
  default @Nullable Db2DataTypeSubKind getSubKind() {return null;}

  @Override
  default boolean isInstantiable() {return false;}

  @Override
  default boolean isFinal() {return false;}

  @Override
  default boolean isWithFunctionAccess() {return false;}

  @Override
  default @NotNull DataType getSourceType() {return ModelConsts.NO_DATA_TYPE;}

  @Override
  default int getArrayLength() {return 0;}

  @Override
  default @NotNull DataType getArrayIndexType() {return ModelConsts.NO_DATA_TYPE;}

  /**
   * Each property is read once and passed on only when it differs from its empty value, so a type
   * that overrides none of the defaults here exports nothing for Comment through ArrayIndexType.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    final long objectId = getObjectId();
    // Long.MIN_VALUE marks an unset id and is skipped.
    if (objectId != Long.MIN_VALUE) {consumer.accept("ObjectId", PropertyConverter.export(objectId));}
    final String name = getName();
    // NO_NAME is compared by reference, so only that exact sentinel object is skipped, not another
    // string with equal content.
    if (name != null && name != ModelConsts.NO_NAME) {consumer.accept("Name", PropertyConverter.export(name));}
    final boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));}
    final boolean nameScripted = isNameScripted();
    if (nameScripted) {consumer.accept("NameScripted", PropertyConverter.export(nameScripted));}
    final boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));}
    final String comment = getComment();
    if (comment != null) {consumer.accept("Comment", PropertyConverter.export(comment));}
    final Db2DataTypeSubKind subKind = getSubKind();
    if (subKind != null) {consumer.accept("SubKind", PropertyConverter.export(subKind));}
    final boolean instantiable = isInstantiable();
    if (instantiable) {consumer.accept("Instantiable", PropertyConverter.export(instantiable));}
    final boolean finnal = isFinal();
    if (finnal) {consumer.accept("Final", PropertyConverter.export(finnal));}
    final boolean withFunctionAccess = isWithFunctionAccess();
    if (withFunctionAccess) {consumer.accept("WithFunctionAccess", PropertyConverter.export(withFunctionAccess));}
    final DataType sourceType = getSourceType();
    // The null check also covers overrides that return null despite the NotNull contract, and
    // NO_DATA_TYPE is matched by reference like NO_NAME.
    if (sourceType != null && sourceType != ModelConsts.NO_DATA_TYPE) {consumer.accept("SourceType", PropertyConverter.export(sourceType));}
    final int arrayLength = getArrayLength();
    // Zero counts as no length: an array length of 10 is exported, while 0 is left out.
    if (arrayLength != 0) {consumer.accept("ArrayLength", PropertyConverter.export(arrayLength));}
    final DataType arrayIndexType = getArrayIndexType();
    if (arrayIndexType != null && arrayIndexType != ModelConsts.NO_DATA_TYPE) {consumer.accept("ArrayIndexType", PropertyConverter.export(arrayIndexType));}
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList(
      "ObjectId",
      "Name",
      "NameSurrogate",
      "NameScripted",
      "NameQuoted",
      "Comment",
      "SubKind",
      "Instantiable",
      "Final",
      "WithFunctionAccess",
      "SourceType",
      "ArrayLength",
      "ArrayIndexType"
    );
  }
}
