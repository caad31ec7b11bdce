/*
 * Models a Greenplum schema in an editable form. It narrows the parent and child-family getters to
 * their editable Greenplum types, declares setters for the schema's own properties, and fills
 * those properties from a map of property names to text values. getDatabase and getParent return
 * the same object. getFamilies gathers the child families into one list so generic model code can
 * walk every child of a schema without knowing its kinds. importProperties sets every property it
 * knows from its key, or from a fixed default when the key is absent.
 */
package com.intellij.database.dialects.greenplum.model;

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

/**
 * @see GPlumSchema
 */
public interface GPlumModSchema extends GPlumSchema, PgGPlumBaseModSchema {
  /**
   * A schema's database is its direct parent, so this only delegates to getParent; an
   * implementation that overrides getParent changes both results.
   */
  @NotNull
  @Override
  default GPlumModDatabase getDatabase() {
    return getParent();
  }

  @NotNull
  @Override
  GPlumModDatabase getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModSchema> getParentFamily();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModSequence> getSequences();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModDefType> getDefTypes();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModLocalTable> getTables();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModExternalTable> getExternalTables();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModView> getViews();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModRoutine> getRoutines();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModAggregate> getAggregates();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModOperator> getOperators();

  /**
   * Builds a new fixed-size list on each call from the eight family getters, in this order:
   * sequences, def types, tables, external tables, views, routines, aggregates, operators. A
   * family getter that is not listed here is not seen by code that iterates getFamilies.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(
      getSequences(),
      getDefTypes(),
      getTables(),
      getExternalTables(),
      getViews(),
      getRoutines(),
      getAggregates(),
      getOperators()
    );
  }

  @Override
  void setComment(@Nullable String str);
  @Override
  void setStateNumber(long stateNumber);
  @Override
  void setOwner(@Nullable String str);
  @Override
  void setFaceless(boolean faceless);

  @Override
  void setIntrospectionTimestamp(@Nullable Date timestamp);
  @Override
  void setIntrospectionStateNumber(long introspectionStateNumber);
  @Override
  void setCurrent(boolean current);
  @Override
  void setVisible(boolean visible);

  /**
   * Reads thirteen keys and calls one setter per key. A key that is absent or maps to null gets a
   * default: Long.MIN_VALUE for ObjectId, ModelConsts.NO_NAME for Name, 0 for both state numbers,
   * null for Comment, Owner and IntrospectionTimestamp, and false for all six booleans. Example: a
   * map holding only Name and StateNumber "7" sets the name from importString, the state number
   * from importLong("7"), object id Long.MIN_VALUE, and Comment and Owner to null.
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
    String owner = values.get("Owner");
    String faceless = values.get("Faceless");
    String introspectionTimestamp = values.get("IntrospectionTimestamp");
    String introspectionStateNumber = values.get("IntrospectionStateNumber");
    String current = values.get("Current");
    String visible = values.get("Visible");

    // Every setter runs whether or not its key is present, so an import overwrites all thirteen
    // properties rather than merging; map keys other than these thirteen are ignored.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    setIntrospectionStateNumber(introspectionStateNumber != null ? PropertyConverter.importLong(introspectionStateNumber) : 0L);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }
}
