/*
 * Declares the editable form of a trigger attached to a generic table. It narrows the parent to a
 * modifiable table and adds setters for comment, source text length, turn and events. The schema
 * is reached through the owning table, and no child families are reported. importProperties sets
 * each of these properties plus the name fields from a string map, defaulting whichever keys are
 * absent.
 */
package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericModTrigger extends GenericTrigger, BasicModTrigger, GenericModSourceAware, BasicModNamedElement {
  @Override
  default @NotNull GenericModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull GenericModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends GenericModTrigger> getParentFamily();

  @Override
  default @NotNull GenericModSchema getSchema() {
    // By default this is resolved through the table rather than held here, so the trigger reports
    // whatever schema its table does.
    return getTable().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int value);

  @Override
  void setTurn(@Nullable TrigTurn value);

  @Override
  void setEvents(@NotNull Set<TrigEvent> value);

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

    // All eight setters run on every call, so importing replaces the trigger's previous name,
    // flags and comment even for keys the map lacks.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing SourceTextLength becomes 0; the earlier length is not kept.
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    // Turn is nullable and is cleared to null when absent. setEvents is @NotNull, so a missing
    // Events key yields an empty set instead of null. A trigger imported from a map holding only
    // Name therefore ends with no events, no turn and length 0.
    setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
    setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.emptySet());
  }
}
