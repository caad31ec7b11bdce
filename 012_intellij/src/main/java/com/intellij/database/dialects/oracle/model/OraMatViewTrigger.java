/*
 * Describes a trigger that sits under an Oracle materialized view as a read-only leaf in the
 * database model, answering trigger and object queries with fixed defaults. The parent view
 * supplies the major object and, through it, the schema, and no child families are exposed.
 * exportProperties walks the properties in a fixed order and hands each one to the consumer only
 * when it differs from its empty or default value. While the defaults below are left unchanged,
 * only the object id and the naming properties can reach the consumer.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraMatViewTrigger extends OraTrigger, BasicLeaf {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  /**
   * The owning materialized view is simply the parent, so this can be null. getMajorObject and
   * getSchema both go through it.
   */
  @Nullable
  default OraMatView getMatView() {
    return getParent();
  }

  @Override
  @Nullable
  OraMatView getParent();

  @Override
  @Nullable
  default OraMatView getMajorObject() {
    return getMatView();
  }

  /**
   * Returns null, so the trigger is not placed in any naming family of its parent.
   */
  @Override
  @Nullable
  default NamingIdentifyingFamily<? extends OraMatViewTrigger> getParentFamily() {
    return null;
  }

  @Override
  @Nullable
  default OraSchema getSchema() {
    // When there is no parent view, this returns null instead of failing on the missing view.
    final OraMatView tab = getMatView();
    return tab != null ? tab.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * These defaults return null, zero, false or an empty collection, which are exactly the values
   * exportProperties skips, so each one is written out only if an implementation overrides it.
   */
  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }

  @Override
  default boolean isObfuscated() {
    return false;
  }

  @Override
  default @NotNull Set<Long> getDependsOnIds() {
    return Collections.emptySet();
  }

  @Override
  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  @Override
  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  @Override
  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  @Override
  default @Nullable TrigTurn getTurn() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> c) {
    // Long.MIN_VALUE marks an object with no id. For example, an id of 42 is exported as
    // "ObjectId", while MIN_VALUE produces no entry at all.
    final long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) {
      c.accept("ObjectId", PropertyConverter.export(objectId));
    }
    final String name = getName();
    // The NO_NAME test compares by reference, so only that exact constant instance is treated as
    // "no name" and left out.
    if (name != null && name != ModelConsts.NO_NAME) {
      c.accept("Name", PropertyConverter.export(name));
    }
    // Boolean flags are written only when true; a false flag is shown by the absence of its key.
    final boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      c.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    final boolean nameScripted = isNameScripted();
    if (nameScripted) {
      c.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    final boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      c.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    final String comment = getComment();
    if (comment != null) {
      c.accept("Comment", PropertyConverter.export(comment));
    }
    final int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) {
      c.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }
    final boolean invalid = isInvalid();
    if (invalid) {
      c.accept("Invalid", PropertyConverter.export(invalid));
    }
    final boolean obfuscated = isObfuscated();
    if (obfuscated) {
      c.accept("Obfuscated", PropertyConverter.export(obfuscated));
    }
    // Collections are exported only when non-empty, each through a converter specific to its
    // element type.
    final Set<Long> dependsOnIds = getDependsOnIds();
    if (!dependsOnIds.isEmpty()) {
      c.accept("DependsOnIds", PropertyConverter.exportSetOfLong(dependsOnIds));
    }
    final java.util.Date createdTimestamp = getCreatedTimestamp();
    if (createdTimestamp != null) {
      c.accept("CreatedTimestamp", PropertyConverter.export(createdTimestamp));
    }
    final java.util.Date modifiedTimestamp = getModifiedTimestamp();
    if (modifiedTimestamp != null) {
      c.accept("ModifiedTimestamp", PropertyConverter.export(modifiedTimestamp));
    }
    final Set<TrigEvent> events = getEvents();
    if (!events.isEmpty()) {
      c.accept("Events", PropertyConverter.exportSetOfTrigEvent(events));
    }
    final TrigTurn turn = getTurn();
    if (turn != null) {
      c.accept("Turn", PropertyConverter.export(turn));
    }
    final List<String> colNames = getColNames();
    if (!colNames.isEmpty()) {
      c.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The names are listed in the same order exportProperties uses and include "Errors".
    // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "Errors", "Invalid", "Obfuscated", "DependsOnIds", "CreatedTimestamp", "ModifiedTimestamp", "Events", "Turn", "ColNames");
  }
}
