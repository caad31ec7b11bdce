/*
 * Mutable H2 trigger model element that hangs off a table. Its table, parent and schema all
 * resolve through that parent table, and it owns no child families. importProperties reads a
 * string map keyed by property name and converts each present value with PropertyConverter before
 * passing it to the matching setter. Every absent key falls back to a default, so each import
 * resets all eight properties, not only the ones present in the map.
 */
package com.intellij.database.dialects.h2.model;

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

public interface H2ModTrigger extends H2Trigger, BasicModTrigger, H2ModSourceAware, BasicModNamedElement {
  @Override
  default @NotNull H2ModTable getTable() {
    // The table and the parent are the same object, and getSchema below goes through this, so the
    // schema is reached via trigger, then table, then schema.
    return getParent();
  }

  @Override
  @NotNull
  H2ModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends H2ModTrigger> getParentFamily();

  @Override
  default @NotNull H2ModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A trigger owns no child element families, so callers walking families get nothing beneath
    // it.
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

    // The defaults for absent keys are NO_NAME for the name, false for the three flags, null for
    // the comment and turn, 0 for the source length and an empty set for the events. For example,
    // a map holding only "Name" still clears an earlier comment to null and the events to empty.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
    setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.emptySet());
  }
}
