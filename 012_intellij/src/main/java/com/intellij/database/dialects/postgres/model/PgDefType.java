/*
 * Describes a Postgres user-defined type in the model: its parent is a schema, and it owns a
 * positioned family of attributes and a family of checks. Defaults here cover the descriptive
 * fields: comment, owner, state number, sub-kind, definition, labels, default expression, not-null
 * flag and sub-category. Each default is chosen so that exportProperties skips it. The exporter
 * walks the fields in the order of getPropertyNames and passes each non-default value to the
 * consumer after converting it with PropertyConverter.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgDataTypeSubCategory;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface represents type in Postgres model.
 */
public interface PgDefType extends PgGPlumBaseDefType {
  @Override
  public default @NotNull ObjectKind getKind() {
    return ObjectKind.OBJECT_TYPE;
  }

  @Override
  public default @Nullable PgSchema getSchema() {
    // The schema is just the parent, so both are null together.
    return getParent();
  }

  @Override
  public @Nullable PgSchema getParent();

  @Override
  public default @Nullable NamingIdentifyingFamily<? extends @NotNull PgDefType> getParentFamily() {
    return null;
  }

  @Override
  public @NotNull PositioningNamingFamily<? extends @NotNull PgDefTypeAttribute> getAttributes();

  @Override
  public @NotNull NamingIdentifyingFamily<? extends @NotNull PgDefTypeCheck> getChecks();

  @Override
  public default @NotNull List<ObjectKind> getFamilyKinds() {
    // The kinds are index-aligned with getFamilies: OBJECT_ATTRIBUTE pairs with getAttributes and
    // CHECK with getChecks.
    return Arrays.asList(ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.CHECK);
  }

  @Override
  public default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    List<Family<? extends @NotNull BasicElement>> families = Arrays.asList(getAttributes(), getChecks());
    return families;
  }

  @Override
  public default @Nullable String getComment() {
    return null;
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
  public default long getStateNumber() {
    return 0;
  }

  @Override
  public default @NotNull PgDataTypeSubKind getSubKind() {
    // NONE means there is no sub-kind; the exporter treats it, like null, as absent.
    return PgDataTypeSubKind.NONE;
  }

  @Override
  public default @Nullable String getDefinition() {
    return null;
  }

  @Override
  public default @NotNull List<String> getLabels() {
    return Collections.emptyList();
  }

  @Override
  public default @Nullable String getDefaultExpression() {
    return null;
  }

  @Override
  public default boolean isNotNull() {
    return false;
  }

  public default @NotNull PgDataTypeSubCategory getSubCategory() {
    // NONE is the absent value, and export skips it along with null.
    return PgDataTypeSubCategory.NONE;
  }

  @Override
  public default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId;
    // Long.MIN_VALUE marks an unset id; every other value is written.
    if ((objectId = getObjectId()) != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }

    String name;
    // This is a reference comparison, so only the NO_NAME constant itself suppresses the Name
    // entry.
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

    String owner;
    if ((owner = getOwner()) != null) {
      consumer.accept("Owner", PropertyConverter.export(owner));
    }

    boolean faceless;
    if ((faceless = isFaceless())) {
      consumer.accept("Faceless", PropertyConverter.export(faceless));
    }

    long stateNumber;
    if ((stateNumber = getStateNumber()) != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }

    PgDataTypeSubKind subKind;
    // Null is checked before the comparison with NONE, so an implementation that returns null
    // despite @NotNull is skipped rather than exported.
    if ((subKind = getSubKind()) != null && subKind != PgDataTypeSubKind.NONE) {
      consumer.accept("SubKind", PropertyConverter.export(subKind));
    }

    String definition;
    if ((definition = getDefinition()) != null) {
      consumer.accept("Definition", PropertyConverter.export(definition));
    }

    List<String> labels;
    // A non-empty label list is written as one entry through exportListOfString, so two labels
    // give a single Labels value, while the default empty list writes nothing. getLabels must not
    // return null.
    if (!(labels = getLabels()).isEmpty()) {
      consumer.accept("Labels", PropertyConverter.exportListOfString(labels));
    }

    String defaultExpression;
    if ((defaultExpression = getDefaultExpression()) != null) {
      consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
    }

    boolean notNull;
    // Only true is exported; false is the default and is left out, as with the other boolean
    // flags.
    if ((notNull = isNotNull())) {
      consumer.accept("NotNull", PropertyConverter.export(notNull));
    }

    PgDataTypeSubCategory subCategory;
    // The same rule as SubKind applies: null or NONE means the sub-category is not written.
    if ((subCategory = getSubCategory()) != null && subCategory != PgDataTypeSubCategory.NONE) {
      consumer.accept("SubCategory", PropertyConverter.export(subCategory));
    }
  }

  @Override
  public default @NotNull List<String> getPropertyNames() {
    // There are fifteen keys, in the same order as the accept calls above; keep both in step when
    // adding a property.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Owner", "Faceless", "StateNumber", "SubKind", "Definition", "Labels", "DefaultExpression", "NotNull", "SubCategory");
  }
}
