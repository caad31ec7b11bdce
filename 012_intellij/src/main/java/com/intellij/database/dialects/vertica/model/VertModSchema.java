/*
 * Declares a schema element under a VertModDatabase that groups four child families: tables,
 * views, routines and sequences. getFamilies returns them in that order. The default
 * importProperties reads twelve keys from a string map and passes each converted value to its
 * setter. These cover identity, naming flags, comment, introspection time, the current, visible
 * and system flags, owner and privilege inheritance.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModSchema extends VertSchema, VertModLikeSchema {
  /**
   * Database and parent are one object, since getDatabase forwards to getParent.
   */
  @Override
  default @NotNull VertModDatabase getDatabase() { return getParent(); }
  @Override
  @NotNull VertModDatabase getParent();
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends VertModSchema> getParentFamily();
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends VertModTable> getTables();
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends VertModView> getViews();
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends VertModRoutine> getRoutines();
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends VertModSequence> getSequences();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arrays.asList gives a fixed-size list built anew on each call, ordered tables, views,
    // routines, sequences, so callers see the families in that order.
    return Arrays.asList(getTables(), getViews(), getRoutines(), getSequences());
  }

  @Override
  void setComment(@Nullable String comment);
  @Override
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);
  @Override
  void setCurrent(boolean current);
  @Override
  void setVisible(boolean visible);
  void setSystem(boolean system);
  void setOwner(@Nullable String owner);
  void setInheritPrivileges(boolean inheritPrivileges);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    // The timestamp arrives as a string and is turned into a java.util.Date by importDate.
    final String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    final String current = _properties.get("Current");
    final String visible = _properties.get("Visible");
    final String system = _properties.get("System");
    final String owner = _properties.get("Owner");
    final String inheritPrivileges = _properties.get("InheritPrivileges");

    // Absent keys default as in the other elements: id Long.MIN_VALUE, name NO_NAME, flags false,
    // and strings and timestamp null.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    // Every boolean here defaults to false. A map holding only "Name" -> "s" and "Current" ->
    // "true" sets current from importBoolean("true") and leaves visible, system and
    // inheritPrivileges all false.
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
    setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    // Owner joins comment and the timestamp as the fields that stay null when their keys are
    // absent.
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setInheritPrivileges(inheritPrivileges != null ? PropertyConverter.importBoolean(inheritPrivileges) : false);
  }
}
