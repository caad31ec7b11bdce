/*
 * Describes the editable form of a trigger attached to a MariaDB table. The table is its parent,
 * the schema is reached through that table, and the trigger owns no child families.
 * importProperties fills the naming flags, comment, source text length, definer, timing, event set
 * and the names of the triggers it is ordered before or after from a string map. Each setter is
 * called once per import, with a fixed default when a key is missing.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTrigger;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.*;
import static com.intellij.database.model.properties.PropertyConverter.*;

public interface MariaModTrigger extends MariaTrigger, MysqlBaseModTrigger {
  @Override
  @NotNull MariaModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends MariaModTrigger> getParentFamily();

  @Override
  @NotNull default MariaModTable getTable() {
    // The trigger's parent is the table it fires on, not the schema.
    return getParent();
  }

  @Override
  @NotNull default MariaModSchema getSchema() {
    // The schema is resolved through the table on every call, so it always agrees with the table's
    // schema.
    return getTable().getSchema();
  }

  @Override
  @NotNull default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Triggers are leaves and return the immutable empty list.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setSourceTextLength(int value);

  @Override
  void setDefiner(@Nullable String value);

  @Override
  void setTurn(@Nullable TrigTurn value);

  @Override
  void setEvents(@NotNull Set<TrigEvent> value);

  @Override
  void setPrecedesTriggerName(@Nullable String value);

  @Override
  void setFollowsTriggerName(@Nullable String value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String definer = _properties.get("Definer");
    String turn = _properties.get("Turn");
    String events = _properties.get("Events");
    String precedesTriggerName = _properties.get("PrecedesTriggerName");
    String followsTriggerName = _properties.get("FollowsTriggerName");
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    // SourceTextLength is parsed as an int and becomes 0 when the key is missing.
    setSourceTextLength(sourceTextLength != null ? importInt(sourceTextLength) : 0);
    setDefiner(definer != null ? importString(definer) : null);
    // Turn has its own converter and stays null when the key is absent.
    setTurn(turn != null ? importTrigTurn(turn) : null);
    // Events is declared not-null, so a missing key yields Collections.emptySet() rather than
    // null. That set is immutable, so the value passed here cannot be added to in place.
    setEvents(events != null ? importSetOfTrigEvent(events) : Collections.emptySet());
    // The preceding and following trigger names are imported independently of each other, and each
    // stays null when its key is absent.
    setPrecedesTriggerName(precedesTriggerName != null ? importString(precedesTriggerName) : null);
    setFollowsTriggerName(followsTriggerName != null ? importString(followsTriggerName) : null);
  }
}
