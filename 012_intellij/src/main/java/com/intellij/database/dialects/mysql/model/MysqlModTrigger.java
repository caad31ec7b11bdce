/*
 * Models an editable MySQL trigger attached to a MysqlModTable, with default navigation and a bulk
 * import from a string map. The parent is the table, and by default getSchema reaches the schema
 * through that table. Triggers own no child families. importProperties reads eleven keys, then
 * calls each setter with the converted value or a default. It covers the naming flags, comment,
 * source text length, definer, turn, the event set, and the names of the triggers this one
 * precedes or follows.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTrigger;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see MysqlTrigger
 * @see MysqlBaseModTrigger
 */
public interface MysqlModTrigger extends MysqlTrigger, MysqlBaseModTrigger {

  /** Covariant parent getter */
  @Override
  @NotNull MysqlModTable getParent();

  /** Convenience covariant getter */
  @Override
  @SuppressWarnings("DefaultAnnotationParam")
  default @NotNull MysqlModTable getTable() {
    // The owning table is the model parent, so both getters return the same object.
    return getParent();
  }

  @Override
  @NotNull ModNamingFamily<? extends MysqlModTrigger> getParentFamily();

  /** Convenience covariant getter */
  @Override
  @SuppressWarnings("DefaultAnnotationParam")
  default @NotNull MysqlModSchema getSchema() {
    // This resolves in two steps: from the trigger to its table, then from the table to that
    // table's parent schema.
    return getTable().getSchema();
  }

  /** @return a list of all the families that belong to this mod-gun object */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A trigger has no child elements, so the shared immutable empty list is returned on every
    // call.
    return Collections.emptyList();
  }

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setComment(@Nullable String comment);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setSourceTextLength(int sourceTextLength);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setDefiner(@Nullable String definer);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setTurn(@Nullable TrigTurn turn);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setEvents(@NotNull Set<TrigEvent> events);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setPrecedesTriggerName(@Nullable String precedesTriggerName);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setFollowsTriggerName(@Nullable String followsTriggerName);

  /** Imports new values for this mod-gun object from a properties map */
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every value is read up front, and only these eleven exact key names are used. Other entries
    // in the map are ignored.
    final String _name = _properties.get("Name");
    final String _nameSurrogate = _properties.get("NameSurrogate");
    final String _nameScripted = _properties.get("NameScripted");
    final String _nameQuoted = _properties.get("NameQuoted");
    final String _comment = _properties.get("Comment");
    final String _sourceTextLength = _properties.get("SourceTextLength");
    final String _definer = _properties.get("Definer");
    final String _turn = _properties.get("Turn");
    final String _events = _properties.get("Events");
    final String _precedesTriggerName = _properties.get("PrecedesTriggerName");
    final String _followsTriggerName = _properties.get("FollowsTriggerName");

    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // Source text length is an int converted by importInt, and a missing key gives 0.
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
    setDefiner(_definer != null ? PropertyConverter.importString(_definer) : null);
    // Turn is parsed into a TrigTurn by importTrigTurn and set to null when the key is missing.
    setTurn(_turn != null ? PropertyConverter.importTrigTurn(_turn) : null);
    // Events is @NotNull, so a missing key passes Collections.emptySet(), which is immutable. When
    // the key is present, the whole event set is parsed from that one string by
    // importSetOfTrigEvent.
    setEvents(_events != null ? PropertyConverter.importSetOfTrigEvent(_events) : Collections.emptySet());
    // The precedes and follows names are stored as plain strings, not as references to trigger
    // objects. Either or both are set to null when absent.
    setPrecedesTriggerName(_precedesTriggerName != null ? PropertyConverter.importString(_precedesTriggerName) : null);
    setFollowsTriggerName(_followsTriggerName != null ? PropertyConverter.importString(_followsTriggerName) : null);
  }

}
