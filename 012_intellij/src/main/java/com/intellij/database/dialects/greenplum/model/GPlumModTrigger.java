/*
 * Models a Greenplum trigger in an editable form. The trigger belongs to a table-like element,
 * which is its direct parent, and it reaches its schema through that owner. It has no child
 * families. importProperties sets its name, comment, state number, turn, events, fire mode and
 * called routine id from a string map.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModTrigger;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see GPlumTrigger
 */
public interface GPlumModTrigger extends GPlumTrigger, PgGPlumBaseModTrigger {
  @NotNull
  @Override
  GPlumModLikeStoredTable getParent();

  /**
   * The owner is the direct parent; its type GPlumModLikeStoredTable is one that GPlumModView also
   * extends, so a trigger can sit on a view.
   */
  @NotNull
  @Override
  default GPlumModLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModTrigger> getParentFamily();

  /**
   * A trigger holds no schema link of its own; it asks its owning table-like element, so the
   * result always matches the owner's schema.
   */
  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    return getLikeStoredTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);
  @Override
  void setStateNumber(long stateNumber);
  @Override
  void setTurn(@Nullable TrigTurn turn);
  @Override
  void setEvents(@NotNull Set<TrigEvent> events);
  @Override
  void setFireMode(@Nullable PgFireMode fireMode);
  @Override
  void setCallRoutineId(long callRoutineId);

  /**
   * Reads eleven keys and calls one setter per key, using defaults for absent or null keys:
   * Long.MIN_VALUE for ObjectId, ModelConsts.NO_NAME for Name, 0 for StateNumber and
   * CallRoutineId, null for Comment, Turn and FireMode, false for the three name flags.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> values) {
    String objectId = values.get("ObjectId");
    String name = values.get("Name");
    String nameSurrogate = values.get("NameSurrogate");
    String nameScripted = values.get("NameScripted");
    String nameQuoted = values.get("NameQuoted");
    String comment = values.get("Comment");
    String stateNumber = values.get("StateNumber");
    String turn = values.get("Turn");
    String events = values.get("Events");
    String fireMode = values.get("FireMode");
    String callRoutineId = values.get("CallRoutineId");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
    // setEvents takes a non-null set, so a missing Events key becomes Collections.emptySet(),
    // which is immutable, instead of null.
    setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.emptySet());
    setFireMode(fireMode != null ? PropertyConverter.importPgFireMode(fireMode) : null);
    // A missing CallRoutineId becomes 0, while a missing ObjectId becomes Long.MIN_VALUE, so the
    // two ids mark absence differently.
    setCallRoutineId(callRoutineId != null ? PropertyConverter.importLong(callRoutineId) : 0L);
  }
}
