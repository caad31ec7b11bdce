/*
 * Models a modifiable PostgreSQL schema that sits under a database and holds ten families of child
 * objects, from sequences to collations. Each family accessor is narrowed to its modifiable
 * element type. getFamilies gathers all of them into one list for code that needs every child
 * family. importProperties reads thirteen keys from a string map and passes each value, or a
 * default when the key is absent, to its setter.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSchema;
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

public interface PgModSchema extends PgSchema, PgGPlumBaseModSchema {
  @NotNull
  @Override
  default PgModDatabase getDatabase() {
    // Alias for getParent: the schema's database is its parent element.
    return this.getParent();
  }
  @NotNull
  @Override
  PgModDatabase getParent();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModSchema> getParentFamily();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModSequence> getSequences();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModDefType> getDefTypes();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModLocalTable> getTables();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModForeignTable> getForeignTables();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModView> getViews();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModMatView> getMatViews();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModRoutine> getRoutines();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModAggregate> getAggregates();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModOperator> getOperators();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModCollation> getCollations();
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The order is fixed: sequences, def types, tables, foreign tables, views, mat views,
    // routines, aggregates, operators, collations. Callers that iterate see the families in that
    // order. Each call builds a new fixed-size list, so entries cannot be added or removed. A new
    // family accessor must also be listed here, or it is left out of getFamilies.
    return Arrays.asList(getSequences(), getDefTypes(), getTables(), getForeignTables(), getViews(), getMatViews(), getRoutines(), getAggregates(), getOperators(), getCollations());
  }
  @Override
  public void setComment(@Nullable String comment);
  
  @Override
  public void setStateNumber(long stateNumber);
  
  @Override
  public void setOwner(@Nullable String owner);
  
  @Override
  public void setFaceless(boolean faceless);
  
  @Override
  public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);
  
  @Override
  public void setIntrospectionStateNumber(long introspectionStateNumber);
  
  @Override
  public void setCurrent(boolean current);
  
  @Override
  public void setVisible(boolean visible);
  
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A schema absent from the map gets ObjectId Long.MIN_VALUE and both state numbers 0. Owner,
    // comment and timestamp are null, and Faceless, Current and Visible are false.
    final String objectId = _properties.get("ObjectId");
    final String  name = _properties.get("Name");
    final String  nameSurrogate = _properties.get("NameSurrogate");
    final String  nameScripted = _properties.get("NameScripted");
    final String  nameQuoted = _properties.get("NameQuoted");
    final String  comment = _properties.get("Comment");
    final String stateNumber = _properties.get("StateNumber");
    final String owner = _properties.get("Owner");
    final String faceless = _properties.get("Faceless");
    final String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    final String introspectionStateNumber = _properties.get("IntrospectionStateNumber");
    final String current = _properties.get("Current");
    final String visible = _properties.get("Visible");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // StateNumber and IntrospectionStateNumber are separate keys, each defaulting to 0 on its own.
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    // A missing timestamp stays null rather than becoming a placeholder date.
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    setIntrospectionStateNumber(introspectionStateNumber != null ? PropertyConverter.importLong(introspectionStateNumber) : 0L);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }
}
