package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The object type of the model (oracle).
 */
public interface OraObjectType extends OraModule, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OBJECT_TYPE;
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraObjectType> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    // An object type sits directly under its schema, so the schema is the parent itself and is
    // null when the parent is.
    return getParent();
  }

  /**
   * Narrows the inherited bodies and routines families to their object-type kinds.
   */
  @NotNull Family<? extends OraObjectTypeBody> getBodies();

  @NotNull PositioningNamingFamily<? extends OraObjectTypeAttribute> getAttributes();

  @NotNull NamingFamily<? extends OraObjectTypeRoutine> getRoutines();

  /**
   * The kinds must stay in the same order as getFamilies: BODY for bodies, OBJECT_ATTRIBUTE for
   * attributes, ROUTINE for routines.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.BODY, ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.ROUTINE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getBodies(), getAttributes(), getRoutines());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @NotNull Set<Long> getDependsOnIds() {
    return Collections.emptySet();
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  default boolean isFinal() {
    return false;
  }

  default boolean isIncomplete() {
    return false;
  }

  default boolean isInstantiable() {
    return false;
  }

  default boolean isInvalid() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default boolean isObfuscated() {
    return false;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable String getSuperObjectName() {
    return null;
  }

  default @Nullable String getSuperSchemaName() {
    return null;
  }


  /**
   * Writes only properties that differ from their defaults, in the same order as getPropertyNames.
   * Name is compared to NO_NAME by reference, so only that exact constant is skipped and an equal
   * string of its own is written. "Errors" is listed as a property name but is never written here.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    Set<Long> p6 = getDependsOnIds(); if (!p6.isEmpty()) consumer.accept("DependsOnIds", PropertyConverter.exportSetOfLong(p6));
    boolean p7 = isFinal(); if (p7) consumer.accept("Final", PropertyConverter.export(p7));
    boolean p8 = isIncomplete(); if (p8) consumer.accept("Incomplete", PropertyConverter.export(p8));
    boolean p9 = isInstantiable(); if (p9) consumer.accept("Instantiable", PropertyConverter.export(p9));
    boolean p10 = isInvalid(); if (p10) consumer.accept("Invalid", PropertyConverter.export(p10));
    Date p11 = getModifiedTimestamp(); if (p11 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p11));
    boolean p12 = isObfuscated(); if (p12) consumer.accept("Obfuscated", PropertyConverter.export(p12));
    // Long.MIN_VALUE marks "no object id". Every other value, 0 included, is written.
    long p13 = getObjectId(); if (p13 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p13));
    int p14 = getSourceTextLength(); if (p14 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p14));
    String p15 = getSuperObjectName(); if (p15 != null) consumer.accept("SuperObjectName", PropertyConverter.export(p15));
    String p16 = getSuperSchemaName(); if (p16 != null) consumer.accept("SuperSchemaName", PropertyConverter.export(p16));
  }

  /**
   * Lists every property in export order, including "Errors", which exportProperties does not
   * emit.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "DependsOnIds", "Errors", "Final", "Incomplete", "Instantiable", "Invalid", "ModifiedTimestamp", "Obfuscated", "ObjectId", "SourceTextLength", "SuperObjectName", "SuperSchemaName");
  }
}
