package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMateDatabase;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The database of the model (redshift).
 */
public interface RsDatabase extends PgBaseDatabase, BasicMateDatabase, BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.DATABASE;
  }

  @Override
  @Nullable RsRoot getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsDatabase> getParentFamily() {
    return null;
  }

  default @Nullable RsRoot getRoot() {
    // The root is the parent itself, so it is null for a detached database.
    return getParent();
  }

  @NotNull NamingIdentifyingFamily<? extends RsSchema> getSchemas();

  @NotNull NamingIdentifyingFamily<? extends RsExternalSchema> getExternalSchemas();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.EXTERNAL_SCHEMA);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    // Same order as getFamilyKinds: schemas, then external schemas.
    return Arrays.asList(getSchemas(), getExternalSchemas());
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default boolean isFaceless() {
    return false;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default boolean isVisible() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is written only when it differs from the default its getter returns here, so
    // the consumer never sees defaults. The name is compared by identity, so only the NO_NAME
    // instance itself is skipped.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isCurrent(); if (p5) consumer.accept("Current", PropertyConverter.export(p5));
    boolean p6 = isFaceless(); if (p6) consumer.accept("Faceless", PropertyConverter.export(p6));
    // Long.MIN_VALUE marks a missing id. An id of 0 or -1 is still exported.
    long p7 = getObjectId(); if (p7 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p7));
    String p8 = getOwner(); if (p8 != null) consumer.accept("Owner", PropertyConverter.export(p8));
    boolean p9 = isVisible(); if (p9) consumer.accept("Visible", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Same order as exportProperties: the four name flags first, then the rest alphabetically. A
    // new property must be added to both.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Current", "Faceless", "ObjectId", "Owner", "Visible");
  }
}
