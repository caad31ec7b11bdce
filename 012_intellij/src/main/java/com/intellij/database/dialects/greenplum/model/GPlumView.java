/*
 * Describes a view in the Greenplum model. Because it also extends GPlumLikeStoredTable, a view
 * can be the table-like parent that GPlumTrigger expects, and it owns three child families:
 * columns, rules and triggers. getFamilyKinds and getFamilies return matching lists, so the kind
 * at each index names the family at the same index. Default getters leave the other attributes
 * null, zero, false or empty, and exportProperties writes each one only when its getter returns
 * something else.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumView extends PgGPlumBaseView, GPlumLikeStoredTable {
  @Override
  @NotNull
  default ObjectKind getKind() { return ObjectKind.VIEW; }

  @Override
  @Nullable
  default GPlumSchema getSchema() {
    // A view sits directly under its schema, so the schema is the parent and is null when the
    // parent is null.
    return getParent();
  }

  @Override
  @Nullable
  GPlumSchema getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<? extends GPlumView> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<? extends GPlumViewColumn> getColumns();

  @Override
  @NotNull
  NamingIdentifyingFamily<? extends GPlumRule> getRules();

  @Override
  @NotNull
  NamingIdentifyingFamily<? extends GPlumTrigger> getTriggers();

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // Order matters: COLUMN, RULE and TRIGGER line up with getColumns, getRules and getTriggers in
    // getFamilies, so reorder or extend both lists together.
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.RULE, ObjectKind.TRIGGER);
  }

  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    // Each call fetches the three families from the abstract getters, which are declared @NotNull,
    // so the list holds no null entries.
    return Arrays.asList(getColumns(), getRules(), getTriggers());
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  @Nullable
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  default boolean isSystem() {
    // false keeps System out of the export; only an override returning true makes it appear.
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default int getSourceTextLength() {
    // Example: an override returning 42 makes exportProperties write SourceTextLength, while the
    // default 0 is skipped.
    return 0;
  }

  @Override
  @NotNull
  default List<SourceError> getErrors() {
    // An empty list by default, so a view reports no source errors unless an implementation
    // supplies them.
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long pObjectId = getObjectId();
    if (pObjectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(pObjectId));
    }
    String pName = getName();
    if (pName != null && pName != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(pName));
    }
    boolean pNameSurrogate = isNameSurrogate();
    if (pNameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(pNameSurrogate));
    }
    boolean pNameScripted = isNameScripted();
    if (pNameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(pNameScripted));
    }
    boolean pNameQuoted = isNameQuoted();
    if (pNameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(pNameQuoted));
    }
    String pComment = getComment();
    if (pComment != null) {
      consumer.accept("Comment", PropertyConverter.export(pComment));
    }
    String pOwner = getOwner();
    if (pOwner != null) {
      consumer.accept("Owner", PropertyConverter.export(pOwner));
    }
    boolean pFaceless = isFaceless();
    if (pFaceless) {
      consumer.accept("Faceless", PropertyConverter.export(pFaceless));
    }
    boolean pSystem = isSystem();
    // Boolean flags are exported only when true, so false and unset look the same to the consumer.
    if (pSystem) {
      consumer.accept("System", PropertyConverter.export(pSystem));
    }
    long pStateNumber = getStateNumber();
    if (pStateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(pStateNumber));
    }
    int pSourceTextLength = getSourceTextLength();
    if (pSourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(pSourceTextLength));
    }
    boolean pInvalid = isInvalid();
    // Invalid is written only for a true value, matching the other boolean flags above.
    if (pInvalid) {
      consumer.accept("Invalid", PropertyConverter.export(pInvalid));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Lists the view's property names, including Errors, whose value comes from getErrors.
    return Arrays.asList("ObjectId",
                         "Name",
                         "NameSurrogate",
                         "NameScripted",
                         "NameQuoted",
                         "Comment",
                         "Owner",
                         "Faceless",
                         "System",
                         "StateNumber",
                         "SourceTextLength",
                         "Errors",
                         "Invalid");
  }
}
