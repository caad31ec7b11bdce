/*
 * Describes a Greenplum database as a model element under the root that owns two child families,
 * schemas and extensions, which implementations supply through getSchemas and getExtensions.
 * getFamilyKinds and getFamilies report those two families in matching order. The scalar
 * properties declared here default to null, false or 0, and the relation set defaults to empty.
 * exportProperties reads them in getPropertyNames order and hands a name and converted value to
 * the consumer only for values that differ from those defaults.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseCatalogObject;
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

public interface GPlumDatabase extends PgGPlumBaseDatabase, PgGPlumBaseCatalogObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.DATABASE;
  }

  /**
   * The root is the direct parent, returned as is, so it is null whenever getParent is.
   */
  @Override
  default @Nullable GPlumRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable
  GPlumRoot getParent();

  /**
   * By default no parent family is reported for a database.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends GPlumDatabase> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends GPlumSchema> getSchemas();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends GPlumExtension> getExtensions();

  /**
   * Position matters: SCHEMA at index 0 pairs with getSchemas and EXTENSION at index 1 pairs with
   * getExtensions in getFamilies, so a new family needs an entry at the same index in both lists.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.EXTENSION);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getExtensions());
  }

  /**
   * These defaults are the values exportProperties treats as absent; an implementation that
   * overrides one with a non-default value makes that property appear in the export.
   */
  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default @Nullable String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  /**
   * The introspection state number is kept apart from getStateNumber; both default to 0, and
   * exportProperties skips 0 for each.
   */
  @Override
  default long getIntrospectionStateNumber() {
    return 0;
  }

  @Override
  default boolean isCurrent() {
    return false;
  }

  @Override
  default boolean isVisible() {
    return false;
  }

  /**
   * Defaults to the immutable empty set, which exportProperties treats as no relations.
   */
  @Override
  default @NotNull Set<PgRelation> getRelations() {
    return Collections.emptySet();
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Walks every property in getPropertyNames order and skips an id of Long.MIN_VALUE, a null or
    // NO_NAME name, false flags, zero numbers, null strings and an empty relation set. For
    // example, a database with an owner, Current true and state number 0 yields Owner and Current
    // but no StateNumber.
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }

    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }

    boolean isNameSurrogate = isNameSurrogate();
    if (isNameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
    }

    boolean isNameScripted = isNameScripted();
    if (isNameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
    }

    boolean isNameQuoted = isNameQuoted();
    if (isNameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
    }

    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }

    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }

    String owner = getOwner();
    if (owner != null) {
      consumer.accept("Owner", PropertyConverter.export(owner));
    }

    boolean isFaceless = isFaceless();
    if (isFaceless) {
      consumer.accept("Faceless", PropertyConverter.export(isFaceless));
    }

    long introspectionStateNumber = getIntrospectionStateNumber();
    if (introspectionStateNumber != 0) {
      consumer.accept("IntrospectionStateNumber", PropertyConverter.export(introspectionStateNumber));
    }

    boolean isCurrent = isCurrent();
    if (isCurrent) {
      consumer.accept("Current", PropertyConverter.export(isCurrent));
    }

    boolean isVisible = isVisible();
    if (isVisible) {
      consumer.accept("Visible", PropertyConverter.export(isVisible));
    }

    Set<PgRelation> relations = getRelations();
    if (!relations.isEmpty()) {
      // Relations are converted with exportSetOfPgRelation, the set-specific converter, rather
      // than the single-value export.
      consumer.accept("Relations", PropertyConverter.exportSetOfPgRelation(relations));
    }
  }

  /**
   * Must list the same names, in the same order, as the properties exportProperties emits.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "StateNumber", "Owner", "Faceless", "IntrospectionStateNumber", "Current", "Visible", "Relations");
  }
}
