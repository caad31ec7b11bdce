/*
 * Describes a Postgres database node in the model: its parent is the root, and it owns four child
 * families (schemas, foreign data wrappers, access methods, extensions), whose getters
 * implementations must supply. Most scalar properties get default values here. exportProperties
 * turns the current values into name/value pairs and writes each one only when it differs from its
 * default or sentinel. A database that keeps every default here can export only ObjectId, Name and
 * the three name flags. getPropertyNames lists the same thirteen keys in the same order the
 * exporter emits them.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgRelation;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface represents database in Postgres model.
 */
public interface PgDatabase extends PgGPlumBaseDatabase {
  @Override
  public default @NotNull ObjectKind getKind() {
    return ObjectKind.DATABASE;
  }

  @Override
  public default @Nullable PgRoot getRoot() {
    // The root is the parent itself, so a database with no parent also has a null root.
    return getParent();
  }

  @Override
  public @Nullable PgRoot getParent();

  @Override
  public default @Nullable NamingIdentifyingFamily<? extends @NotNull PgDatabase> getParentFamily() {
    return null;
  }

  @Override
  public @NotNull NamingIdentifyingFamily<? extends @NotNull PgSchema> getSchemas();

  public @NotNull NamingIdentifyingFamily<? extends @NotNull PgForeignDataWrapper> getForeignDataWrappers();

  public @NotNull NamingIdentifyingFamily<? extends @NotNull PgAccessMethod> getAccessMethods();

  @Override
  public @NotNull NamingIdentifyingFamily<? extends @NotNull PgExtension> getExtensions();

  @Override
  public default @NotNull List<ObjectKind> getFamilyKinds() {
    // The order matches getFamilies, so index i of both lists names the same family: 0 is schemas
    // and 3 is extensions. Arrays.asList gives a fixed-size list, so callers cannot add or remove
    // kinds.
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.FOREIGN_DATA_WRAPPER, ObjectKind.ACCESS_METHOD, ObjectKind.EXTENSION);
  }

  @Override
  public default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    // Each family getter is called again on every invocation, and none may return null, since the
    // list would then hold a null family.
    List<Family<? extends @NotNull BasicElement>> families = Arrays.asList(getSchemas(), getForeignDataWrappers(), getAccessMethods(), getExtensions());
    return families;
  }

  @Override
  public default @Nullable String getComment() {
    return null;
  }

  @Override
  public default long getStateNumber() {
    return 0;
  }

  @Override
  public default @Nullable String getOwner() {
    return null;
  }

  @Override
  public default boolean isFaceless() {
    return false;
  }

  @Override
  public default long getIntrospectionStateNumber() {
    return 0;
  }

  @Override
  public default boolean isCurrent() {
    return false;
  }

  @Override
  public default boolean isVisible() {
    return false;
  }

  @Override
  public default @NotNull Set<PgRelation> getRelations() {
    return Collections.emptySet();
  }

  @Override
  public default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE is the sentinel for an unset id; any other value, including 0 or a negative
    // id, is exported.
    long objectId;
    if ((objectId = getObjectId()) != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }

    String name;
    // The NO_NAME check compares references, so only that exact constant is skipped, not another
    // string with equal text.
    if ((name = getName()) != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }

    boolean nameSurrogate;
    if ((nameSurrogate = isNameSurrogate())) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }

    boolean nameScripted;
    if ((nameScripted = isNameScripted())) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }

    boolean nameQuoted;
    if ((nameQuoted = isNameQuoted())) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }

    String comment;
    if ((comment = getComment()) != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }

    long stateNumber;
    // Zero counts as unset: a state number of 42 is exported, but 0 is left out.
    if ((stateNumber = getStateNumber()) != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }

    String owner;
    if ((owner = getOwner()) != null) {
      consumer.accept("Owner", PropertyConverter.export(owner));
    }

    boolean faceless;
    if ((faceless = isFaceless())) {
      consumer.accept("Faceless", PropertyConverter.export(faceless));
    }

    long introspectionStateNumber;
    if ((introspectionStateNumber = getIntrospectionStateNumber()) != 0) {
      consumer.accept("IntrospectionStateNumber", PropertyConverter.export(introspectionStateNumber));
    }

    boolean current;
    if ((current = isCurrent())) {
      consumer.accept("Current", PropertyConverter.export(current));
    }

    boolean visible;
    if ((visible = isVisible())) {
      consumer.accept("Visible", PropertyConverter.export(visible));
    }

    Set<PgRelation> relations;
    // getRelations must not return null, because isEmpty is called on its result directly; an
    // empty set, which is the default, writes no Relations entry.
    if (!(relations = getRelations()).isEmpty()) {
      consumer.accept("Relations", PropertyConverter.exportSetOfPgRelation(relations));
    }
  }

  @Override
  public default @NotNull List<String> getPropertyNames() {
    // These keys must stay in step with the strings passed to consumer.accept above, or the listed
    // names and the exported names will differ.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "StateNumber", "Owner", "Faceless", "IntrospectionStateNumber", "Current", "Visible", "Relations");
  }
}
