package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTrigger;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The trigger of the model (postgres).
 */
public interface PgTrigger extends PgGPlumBaseTrigger, BasicTrigger, BasicSchemaObject, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  /**
   * As with a rule, a trigger's parent is a table-like object, and the schema and the database are
   * derived from it.
   */
  @Override
  @Nullable PgLikeStoredTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgTrigger> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    PgLikeStoredTable parent = getParent();
    // The cast assumes the parent reports a PgSchema; any other type throws ClassCastException.
    return parent == null ? null : (PgSchema)parent.getSchema();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgLikeStoredTable parent = getParent();
    return parent == null ? null : (PgDatabase)parent.getDatabase();
  }

  default @Nullable PgLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  /**
   * 0 means no routine id and is never exported. Unlike ObjectId, this field uses 0 rather than
   * Long.MIN_VALUE as its absent marker.
   */
  default long getCallRoutineId() {
    return 0L;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getCondition() {
    return null;
  }

  default boolean isDeferrable() {
    return false;
  }

  /**
   * The default is an immutable empty set; adding to it throws UnsupportedOperationException.
   */
  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default @Nullable PgFireMode getFireMode() {
    return null;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @Nullable TrigTurn getTurn() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    long p4 = getCallRoutineId(); if (p4 != 0L) consumer.accept("CallRoutineId", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    String p6 = getCondition(); if (p6 != null) consumer.accept("Condition", PropertyConverter.export(p6));
    boolean p7 = isDeferrable(); if (p7) consumer.accept("Deferrable", PropertyConverter.export(p7));
    // Events go through the set-specific converter and are skipped when the set is empty.
    Set<TrigEvent> p8 = getEvents(); if (!p8.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(p8));
    PgFireMode p9 = getFireMode(); if (p9 != null) consumer.accept("FireMode", PropertyConverter.export(p9));
    boolean p10 = isInitiallyDeferred(); if (p10) consumer.accept("InitiallyDeferred", PropertyConverter.export(p10));
    long p11 = getObjectId(); if (p11 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p11));
    long p12 = getStateNumber(); if (p12 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p12));
    TrigTurn p13 = getTurn(); if (p13 != null) consumer.accept("Turn", PropertyConverter.export(p13));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "CallRoutineId", "Comment", "Condition", "Deferrable", "Events", "FireMode", "InitiallyDeferred", "ObjectId", "StateNumber", "Turn");
  }
}
