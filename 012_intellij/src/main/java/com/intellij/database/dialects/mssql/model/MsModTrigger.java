/*
 * Describes a modifiable SQL Server trigger whose parent is a table or view, and takes its schema
 * from that parent. It owns no child families. Besides the common trigger setters, it declares
 * setters for first and last event sets, a not-for-replication flag and a disabled flag.
 * importProperties reads sixteen string properties from a map and hands each one, converted or
 * defaulted, to its setter. Event sets fall back to empty sets.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModTrigger extends MsTrigger, MsModSchemaObject, MsModSourceAware, BasicModTrigger {
  @Override
  @NotNull
  default MsModTableOrView getTable() {
    // The trigger's parent is its table or view, so getTable and getParent return the same object.
    return getParent();
  }

  @Override
  @NotNull
  MsModTableOrView getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModTrigger> getParentFamily();

  @Override
  @NotNull
  default MsModSchema getSchema() {
    // The schema is found through the owning table or view rather than held by the trigger, so it
    // follows whatever getTable returns.
    return getTable().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A trigger has no child families, so it returns the immutable empty list.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int length);

  @Override
  void setEncrypted(boolean flag);

  @Override
  void setCreatedTimestamp(@Nullable Date timestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date timestamp);

  @Override
  void setEvents(@NotNull Set<TrigEvent> events);

  void setFirstEvents(@NotNull Set<TrigEvent> events);

  void setLastEvents(@NotNull Set<TrigEvent> events);

  @Override
  void setTurn(@Nullable TrigTurn turn);

  void setNotForReplication(boolean flag);

  void setDisabled(boolean flag);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All sixteen values are read first, and every setter is then called unconditionally. A map
    // lacking a key still overwrites that attribute with its default.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String sourceTextLength = _properties.get("SourceTextLength");
    final String encrypted = _properties.get("Encrypted");
    final String createdTimestamp = _properties.get("CreatedTimestamp");
    final String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    final String events = _properties.get("Events");
    final String firstEvents = _properties.get("FirstEvents");
    final String lastEvents = _properties.get("LastEvents");
    final String turn = _properties.get("Turn");
    final String notForReplication = _properties.get("NotForReplication");
    final String disabled = _properties.get("Disabled");
    // A missing ObjectId falls back to Long.MIN_VALUE, and a missing SourceTextLength falls back
    // to 0.
    setObjectId(((objectId != null) ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE));
    setName(((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME));
    setNameSurrogate(((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false));
    setNameScripted(((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false));
    setNameQuoted(((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false));
    setComment(((comment != null) ? PropertyConverter.importString(comment) : null));
    setSourceTextLength(((sourceTextLength != null) ? PropertyConverter.importInt(sourceTextLength) : 0));
    setEncrypted(((encrypted != null) ? PropertyConverter.importBoolean(encrypted) : false));
    setCreatedTimestamp(((createdTimestamp != null) ? PropertyConverter.importDate(createdTimestamp) : null));
    setModifiedTimestamp(((modifiedTimestamp != null) ? PropertyConverter.importDate(modifiedTimestamp) : null));
    // The three event setters take non-null sets, so missing keys become Collections.emptySet().
    // That set is immutable, so an implementation that stores it and later adds to it in place
    // would throw UnsupportedOperationException.
    setEvents(((events != null) ? PropertyConverter.importSetOfTrigEvent(events) : Collections.emptySet()));
    setFirstEvents(((firstEvents != null) ? PropertyConverter.importSetOfTrigEvent(firstEvents) : Collections.emptySet()));
    setLastEvents(((lastEvents != null) ? PropertyConverter.importSetOfTrigEvent(lastEvents) : Collections.emptySet()));
    // Turn is nullable, so a missing value is set to null rather than to a default timing.
    setTurn(((turn != null) ? PropertyConverter.importTrigTurn(turn) : null));
    setNotForReplication(((notForReplication != null) ? PropertyConverter.importBoolean(notForReplication) : false));
    setDisabled(((disabled != null) ? PropertyConverter.importBoolean(disabled) : false));
  }
}
