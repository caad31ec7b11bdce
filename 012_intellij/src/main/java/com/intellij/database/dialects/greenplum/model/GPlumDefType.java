/*
 * Describes a Greenplum user-defined type as a model element under a schema with two child
 * families, attributes and checks, both supplied by implementations. The property getters declared
 * here default to null, false, 0, an empty list or PgDataTypeSubKind.NONE. exportProperties emits
 * a property only when its getter returns something else, in the order given by getPropertyNames.
 * Schema lookup goes straight to the parent, because the parent of a type is its schema.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumDefType extends PgGPlumBaseDefType {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OBJECT_TYPE;
  }

  /**
   * The parent is the schema itself, so this returns getParent unchanged and is null whenever
   * getParent is.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable
  GPlumSchema getParent();

  /**
   * By default no parent family is reported for a type.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends GPlumDefType> getParentFamily() {
    return null;
  }

  /**
   * Attributes are held in a PositioningNamingFamily, while the checks below use a
   * NamingIdentifyingFamily.
   */
  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends GPlumDefTypeAttribute> getAttributes();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends GPlumDefTypeCheck> getChecks();

  /**
   * OBJECT_ATTRIBUTE at index 0 pairs with getAttributes and CHECK at index 1 pairs with getChecks
   * in getFamilies, so keep both lists aligned.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.CHECK);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getAttributes(), getChecks());
  }

  /**
   * The defaults from here to isNotNull are the unset values that exportProperties leaves out.
   */
  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @Nullable String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  /**
   * NONE is the default sub-kind and, like null, is not exported.
   */
  @Override
  default @NotNull PgDataTypeSubKind getSubKind() {
    return PgDataTypeSubKind.NONE;
  }

  @Override
  default @Nullable String getDefinition() {
    return null;
  }

  /**
   * Defaults to an immutable empty list; an empty list is not exported.
   */
  @Override
  default @NotNull List<String> getLabels() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Unlike the check and database exports, Owner and Faceless come before StateNumber here,
    // matching getPropertyNames. For example, a type with an id, a name, a sub-kind other than
    // NONE, two labels and NotNull true, with every other getter at its default, yields ObjectId,
    // Name, SubKind, Labels and NotNull.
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

    String owner = getOwner();
    if (owner != null) {
      consumer.accept("Owner", PropertyConverter.export(owner));
    }

    boolean isFaceless = isFaceless();
    if (isFaceless) {
      consumer.accept("Faceless", PropertyConverter.export(isFaceless));
    }

    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }

    PgDataTypeSubKind subKind = getSubKind();
    // Both null and NONE count as unset, so only a concrete sub-kind is written.
    if (subKind != null && subKind != PgDataTypeSubKind.NONE) {
      consumer.accept("SubKind", PropertyConverter.export(subKind));
    }

    String definition = getDefinition();
    if (definition != null) {
      consumer.accept("Definition", PropertyConverter.export(definition));
    }

    List<String> labels = getLabels();
    if (!labels.isEmpty()) {
      consumer.accept("Labels", PropertyConverter.exportListOfString(labels));
    }

    String defaultExpression = getDefaultExpression();
    if (defaultExpression != null) {
      consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
    }

    boolean isNotNull = isNotNull();
    if (isNotNull) {
      consumer.accept("NotNull", PropertyConverter.export(isNotNull));
    }
  }

  /**
   * Keep in step with exportProperties, with the same names in the same order.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Owner", "Faceless", "StateNumber", "SubKind", "Definition", "Labels", "DefaultExpression", "NotNull");
  }
}
