/*
 * Defines the editable HSQL trigger node. It is a child of a table, held in that table's trigger
 * family, and has no child families of its own. getSchema resolves from the trigger to its table
 * and then to that table's schema. importProperties fills the name, name flags, comment, source
 * text length, turn and events from a string map, substituting a fixed default whenever a key is
 * missing.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.importBoolean;
import static com.intellij.database.model.properties.PropertyConverter.importInt;
import static com.intellij.database.model.properties.PropertyConverter.importSetOfTrigEvent;
import static com.intellij.database.model.properties.PropertyConverter.importString;
import static com.intellij.database.model.properties.PropertyConverter.importTrigTurn;

public interface HsqlModTrigger extends HsqlTrigger, BasicModTrigger, HsqlModSourceAware, BasicModNamedElement {
  @Override
  @NotNull
  default HsqlModTable getTable() {
    // The owning table is the parent itself.
    return getParent();
  }

  @NotNull
  @Override
  HsqlModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends HsqlModTrigger> getParentFamily();

  @NotNull
  @Override
  default HsqlModSchema getSchema() {
    // Delegates to the table, so a trigger always reports the same schema as the table that owns
    // it.
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Triggers own no child families, so this list is always empty.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setTurn(@Nullable TrigTurn turn);

  @Override
  void setEvents(@NotNull Set<TrigEvent> events);

  /**
   * Defaults for absent keys are NO_NAME, false for the three name flags, a null comment, a source
   * length of 0, a null turn and an empty event set. For example, a map with only Name and Turn
   * still resets SourceTextLength to 0 and Events to empty.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String turn = _properties.get("Turn");
    String events = _properties.get("Events");

    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? importInt(sourceTextLength) : 0);
    // The turn setter accepts null, so no placeholder value is needed when Turn is absent.
    setTurn(turn != null ? importTrigTurn(turn) : null);
    // The events setter takes a @NotNull set, hence Collections.emptySet() when Events is absent.
    // That set is immutable, so the value passed for a missing key cannot be changed in place.
    setEvents(events != null ? importSetOfTrigEvent(events) : Collections.emptySet());
  }

}
