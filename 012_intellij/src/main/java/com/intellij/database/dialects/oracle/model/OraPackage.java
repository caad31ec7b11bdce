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
 * The package of the model (oracle).
 */
public interface OraPackage extends OraModule, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.PACKAGE;
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraPackage> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    // A package sits directly under its schema, so the schema is the parent and is null when there
    // is none.
    return getParent();
  }

  /**
   * Narrows the inherited bodies and routines families to their package kinds.
   */
  @NotNull Family<? extends OraPackageBody> getBodies();

  @NotNull NamingFamily<? extends OraPackageRoutine> getRoutines();

  /**
   * Variables are ordered by position as well as named.
   */
  @NotNull PositioningNamingFamily<? extends OraPackageVariable> getVariables();

  @NotNull NamingFamily<? extends OraException> getExceptions();

  @NotNull NamingFamily<? extends OraPackageCollectionType> getCollectionTypes();

  @NotNull NamingFamily<? extends OraAliasType> getAliasTypes();

  /**
   * Six kinds, in the same order as getFamilies. Adding a family means adding it to both lists at
   * the same index.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.BODY, ObjectKind.ROUTINE, ObjectKind.VARIABLE, ObjectKind.EXCEPTION, ObjectKind.COLLECTION_TYPE, ObjectKind.ALIAS_TYPE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getBodies(), getRoutines(), getVariables(), getExceptions(), getCollectionTypes(), getAliasTypes());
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


  /**
   * Writes only non-default properties, in getPropertyNames order. Name is skipped only when it is
   * the NO_NAME instance itself, compared by reference. Unlike object types, packages have no
   * Final, Incomplete or Instantiable flags.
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
    boolean p7 = isInvalid(); if (p7) consumer.accept("Invalid", PropertyConverter.export(p7));
    Date p8 = getModifiedTimestamp(); if (p8 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p8));
    boolean p9 = isObfuscated(); if (p9) consumer.accept("Obfuscated", PropertyConverter.export(p9));
    // Long.MIN_VALUE marks "no object id", and 0 is exported.
    long p10 = getObjectId(); if (p10 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p10));
    // A source text length of 0 is treated as unset.
    int p11 = getSourceTextLength(); if (p11 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p11));
  }

  /**
   * Includes "Errors", which exportProperties does not write.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "DependsOnIds", "Errors", "Invalid", "ModifiedTimestamp", "Obfuscated", "ObjectId", "SourceTextLength");
  }
}
