/*
 * Describes a trigger in the Greenplum model that hangs under a table-like parent of type
 * GPlumLikeStoredTable. getLikeStoredTable, getMajorObject and getSchema all derive from
 * getParent: the first two return it, the last asks it for its schema, so all three are null when
 * the parent is null. The default getters return null, zero or an empty set, and exportProperties
 * writes each property only when its getter yields something other than that empty value.
 * getPropertyNames gives the eleven property names in export order.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTrigger;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumTrigger extends PgGPlumBaseTrigger {
  @Override
  @NotNull
  default ObjectKind getKind() { return ObjectKind.TRIGGER; }

  @Override
  @Nullable
  default GPlumLikeStoredTable getLikeStoredTable() {
    // The owning table is not stored separately; it is the parent element.
    return getParent();
  }

  @Override
  @Nullable
  GPlumLikeStoredTable getParent();

  @Override
  @Nullable
  default GPlumLikeStoredTable getMajorObject() {
    // Delegates to getLikeStoredTable, so an override of that method also changes the major
    // object.
    return getLikeStoredTable();
  }

  @Override
  @Nullable
  default NamingIdentifyingFamily<? extends GPlumTrigger> getParentFamily() {
    return null;
  }

  @Override
  @Nullable
  default GPlumSchema getSchema() {
    // Looked up through the table rather than held: a trigger with no parent has no schema, and
    // otherwise it shares its table's schema.
    GPlumLikeStoredTable likeStoredTable = getLikeStoredTable();
    return likeStoredTable == null ? null : likeStoredTable.getSchema();
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  @Nullable
  default TrigTurn getTurn() {
    return null;
  }

  @Override
  @NotNull
  default Set<TrigEvent> getEvents() {
    // An empty set rather than null, because exportProperties calls isEmpty on the result without
    // a null check.
    return Collections.emptySet();
  }

  @Override
  @Nullable
  default PgFireMode getFireMode() {
    return null;
  }

  @Override
  default long getCallRoutineId() {
    // Zero means no routine here, and exportProperties leaves CallRoutineId out when this returns
    // 0.
    return 0;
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
    long pStateNumber = getStateNumber();
    if (pStateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(pStateNumber));
    }
    TrigTurn pTurn = getTurn();
    if (pTurn != null) {
      consumer.accept("Turn", PropertyConverter.export(pTurn));
    }
    Set<TrigEvent> pEvents = getEvents();
    // A set of events uses the dedicated exportSetOfTrigEvent converter instead of the generic
    // export overloads; an empty set writes nothing at all.
    if (!pEvents.isEmpty()) {
      consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(pEvents));
    }
    PgFireMode pFireMode = getFireMode();
    if (pFireMode != null) {
      consumer.accept("FireMode", PropertyConverter.export(pFireMode));
    }
    long pCallRoutineId = getCallRoutineId();
    if (pCallRoutineId != 0) {
      consumer.accept("CallRoutineId", PropertyConverter.export(pCallRoutineId));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Matches the order of the consumer calls in exportProperties, from ObjectId through
    // CallRoutineId.
    return Arrays.asList("ObjectId",
                         "Name",
                         "NameSurrogate",
                         "NameScripted",
                         "NameQuoted",
                         "Comment",
                         "StateNumber",
                         "Turn",
                         "Events",
                         "FireMode",
                         "CallRoutineId");
  }
}
