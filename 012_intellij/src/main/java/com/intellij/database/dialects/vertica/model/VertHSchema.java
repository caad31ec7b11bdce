/*
 * Models a schema of kind EXTERNAL_SCHEMA that sits under a VertDatabase and holds one family of
 * VertForeignTable objects. That family is exposed through getTables and listed once, with the
 * FOREIGN_TABLE kind at the matching index. exportProperties writes the nine attributes named by
 * getPropertyNames in that order and leaves out each one that equals its default. With the shown
 * defaults, only ObjectId and the name-related keys can appear.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertHSchema extends VertLikeSchema {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.EXTERNAL_SCHEMA;
  }

  @Override
  default @Nullable VertDatabase getDatabase() {
    // Same object as getParent, typed as the database; it is null if the schema is detached.
    return getParent();
  }

  @Override
  @Nullable VertDatabase getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull VertHSchema> getParentFamily() {
    return null;
  }

  @Override
  @NotNull NamingIdentifyingFamily<? extends @NotNull VertForeignTable> getTables();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Index-aligned with getFamilies, where position 0 holds getTables.
    return Collections.singletonList(ObjectKind.FOREIGN_TABLE);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.singletonList(getTables());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @Nullable Date getIntrospectionTimestamp() {
    // Null means no timestamp, and the export then omits the key.
    return null;
  }

  @Override
  default boolean isCurrent() {
    // Current and Visible default to false and, like every boolean here, are exported only when
    // true.
    return false;
  }

  @Override
  default boolean isVisible() {
    return false;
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
    Date introspectionTimestamp = getIntrospectionTimestamp();
    // The Date goes through PropertyConverter like the other values, and only a non-null timestamp
    // is written.
    if (introspectionTimestamp != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(introspectionTimestamp));
    boolean current = isCurrent();
    if (current) consumer.accept("Current", PropertyConverter.export(current));
    boolean visible = isVisible();
    if (visible) consumer.accept("Visible", PropertyConverter.export(visible));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "IntrospectionTimestamp", "Current", "Visible");
  }
}
