/*
 * Defines the editable form of a Derby trigger, an element whose parent is a Derby table and which
 * has no child families. getTable returns the parent and getSchema goes through that table, so a
 * trigger always reports its table's schema. Besides the naming flags and comment, a trigger
 * carries a source text length, a nullable turn and a non-null set of events. importProperties
 * fills all of these from a string map and substitutes a default for each missing key.
 */
package com.intellij.database.dialects.derby.model;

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

public interface DerbyModTrigger extends DerbyTrigger, BasicModTrigger, DerbyModSourceAware, BasicModNamedElement {
  //region ------------------------Navigation-----------------------------------------------------------------------------
  /**
   * Returns table for current element.
   */
  @NotNull
  @Override
  default DerbyModTable getTable() {
    return getParent();
  }

  /**
   * Returns schema for current element.
   */
  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    // The trigger reaches its schema through DerbyModTable.getSchema, which returns the table's
    // parent, so moving a trigger to another table changes its schema as well.
    return getTable().getSchema();
  }
  //endregion --------------------Navigation-----------------------------------------------------------------------------

  //region ------------------------Platform named elements----------------------------------------------------------------
  /**
   * Returns parent table for current element.
   */
  @NotNull
  @Override
  DerbyModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModTrigger> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  /**
   * Nullable, so a trigger whose turn is unknown is stored as null.
   */
  @Override
  void setTurn(@Nullable TrigTurn trigTurn);

  /**
   * Requires a non-null set, so "no events" must be expressed as an empty set rather than null.
   */
  @Override
  void setEvents(@NotNull Set<TrigEvent> events);

  /**
   * Returns complete descendants list; a trigger has none.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An immutable empty list, since a trigger owns no child elements.
    return Collections.emptyList();
  }
  //endregion --------------------Platform named elements----------------------------------------------------------------

  //region ------------------------Utils----------------------------------------------------------------------------------
  /**
   * Imports element properties from a map keyed by property name; absent keys fall back to defaults.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Eight keys, one for each setter called below, covering the naming flags, the comment, the
    // source length, the turn and the events.
    class PropertyKey {
      private static final String NAME = "Name";
      private static final String NAME_SURROGATE = "NameSurrogate";
      private static final String NAME_SCRIPTED = "NameScripted";
      private static final String NAME_QUOTED = "NameQuoted";
      private static final String COMMENT = "Comment";
      private static final String SOURCE_TEXT_LENGTH = "SourceTextLength";
      private static final String TURN = "Turn";
      private static final String EVENTS = "Events";
    }
    String name = _properties.get(PropertyKey.NAME);
    String nameSurrogate = _properties.get(PropertyKey.NAME_SURROGATE);
    String nameScripted = _properties.get(PropertyKey.NAME_SCRIPTED);
    String nameQuoted = _properties.get(PropertyKey.NAME_QUOTED);
    String comment = _properties.get(PropertyKey.COMMENT);
    String sourceTextLength = _properties.get(PropertyKey.SOURCE_TEXT_LENGTH);
    String turn = _properties.get(PropertyKey.TURN);
    String events = _properties.get(PropertyKey.EVENTS);

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null && PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted != null && PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted != null && PropertyConverter.importBoolean(nameQuoted));
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing length becomes 0; a present one is parsed by importInt.
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
    // Because setEvents rejects null, a missing key gives Collections.emptySet(), which is
    // immutable; a present value is parsed into a set by importSetOfTrigEvent.
    setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.emptySet());
  }
  //endregion --------------------Utils----------------------------------------------------------------------------------
}
