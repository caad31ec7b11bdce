package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgres.model.PgModelFunKt;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models a trigger as a leaf whose parent is a stored-table-like object, which both tables and
 * views in this package extend. Its like-stored table, major object and schema all derive from
 * getParent. getPredecessors reports the called routine so that dependency ordering sees it. The
 * remaining properties default to null, zero or empty.
 */
public interface PgGPlumBaseTrigger extends PgGPlumBaseLikeTrigger, BasicLeaf, PgGPlumBaseMixinTrigger {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @Nullable
  default PgGPlumBaseLikeStoredTable getLikeStoredTable() {
    // Returns the parent unchanged, so it is null exactly when the trigger is detached.
    return getParent();
  }

  @Override
  @Nullable
  PgGPlumBaseLikeStoredTable getParent();

  @Override
  @Nullable
  default PgGPlumBaseLikeStoredTable getMajorObject() {
    // The major object is the owning table or view, one level up.
    return getLikeStoredTable();
  }

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseTrigger> getParentFamily() {
    return null;
  }

  @Override
  @Nullable
  default PgGPlumBaseSchema getSchema() {
    PgGPlumBaseLikeStoredTable t = getLikeStoredTable();
    // The schema is two levels up (trigger, then table, then schema), and a missing parent gives
    // null instead of an exception.
    return t == null ? null : t.getSchema();
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0L;
  }

  @Override
  @Nullable
  default TrigTurn getTurn() {
    return null;
  }

  @Override
  @NotNull
  default Set<TrigEvent> getEvents() {
    // The result is an immutable empty set, so callers must not add events to it.
    return Collections.emptySet();
  }

  @Override
  @Nullable
  default PgFireMode getFireMode() {
    return null;
  }

  default long getCallRoutineId() {
    return 0;
  }

  /**
   * The routine the trigger calls, which must exist before it.
   */
  @Override
  default @NotNull Iterable<? extends BasicElement> getPredecessors() {
    // The routine comes from PgModelFunKt.getCallRoutine. A null result becomes an empty set, and
    // otherwise an immutable one-element set holds the routine.
    PgGPlumBaseRoutine routine = PgModelFunKt.getCallRoutine(this);
    return routine == null ? Collections.emptySet() : Collections.singleton(routine);
  }
}
