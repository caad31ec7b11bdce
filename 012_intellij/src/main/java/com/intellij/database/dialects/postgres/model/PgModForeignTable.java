/*
 * Defines the editable model of a PostgreSQL foreign table. It narrows the parent and child-family
 * accessors it inherits to their editable (Mod) types and adds setters for the server and the
 * options. importProperties fills every listed property from a string map. The schema is the
 * table's direct parent. getFamilies builds its result by calling the four child-family getters,
 * so a tree walk sees rules, columns, checks and triggers in that order.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModForeignTable extends PgForeignTable, PgModTable {

  /**
   * The schema is found without a field of its own: a foreign table's parent is its schema, and
   * getParent below is narrowed to return PgModSchema, so no cast is needed.
   */
  @Override
  default @NotNull PgModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull PgModSchema getParent();

  /**
   * This is the family that holds this table inside its schema. Its element type is this
   * interface, so lookups in it yield editable foreign tables.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModForeignTable> getParentFamily();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModRule> getRules();

  /**
   * Columns sit in a positioning family, unlike the other three children. This matches the
   * Position property that each column carries.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends PgModForeignTableColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModCheck> getChecks();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModTrigger> getTriggers();

  /**
   * A new fixed-size list is built on each call, in the order rules, columns, checks, triggers.
   * Arrays.asList rejects add and remove, so callers must not try to grow the result.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getRules(), getColumns(), getChecks(), getTriggers());
  }


  @Override void setComment(@Nullable String value);
  @Override void setOwner(@Nullable String value);
  @Override void setFaceless(boolean value);
  @Override void setSystem(boolean value);
  @Override void setStateNumber(long value);
  @Override void setTemporary(boolean value);
  @Override void setAncestorIds(@NotNull List<Long> value);
  /**
   * This varargs form passes on Arrays.asList of the given array, which is a view over the
   * caller's array and not a copy.
   */
  @Override default void setAncestorIds(Long...values) {
    setAncestorIds(Arrays.asList(values));
  }
  @Override void setSuccessorIds(@NotNull Set<Long> value);
  @Override void setPartitioned(boolean value);
  @Override void setPartition(boolean value);
  @Override void setPartitionKey(@Nullable String value);
  @Override void setPartitionExpression(@Nullable String value);

  /**
   * The server and options setters are new here rather than overrides. importProperties fills them
   * from the Server and Options keys.
   */
  void setServer(@Nullable String value);
  void setOptions(@NotNull List<String> value);
  default void setOptions(String...values) {
    setOptions(Arrays.asList(values));
  }

  /**
   * Every known key is read first, then every setter is called once. A key that is missing, or
   * mapped to null, therefore resets its property to a default instead of keeping the old value.
   * The defaults are Long.MIN_VALUE for ObjectId, ModelConsts.NO_NAME for Name, false for flags, 0
   * for StateNumber, null for text and empty collections for the id lists and the options. Present
   * values are parsed by PropertyConverter. For example, a map holding only Name=t1 gives name t1,
   * object id Long.MIN_VALUE, no owner and no server.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String owner = _properties.get("Owner");
    String faceless = _properties.get("Faceless");
    String system = _properties.get("System");
    String stateNumber = _properties.get("StateNumber");
    String temporary = _properties.get("Temporary");
    String ancestorLongs = _properties.get("AncestorIds");
    String successorLongs = _properties.get("SuccessorIds");
    String partitioned = _properties.get("Partitioned");
    String partition = _properties.get("Partition");
    String partitionKey = _properties.get("PartitionKey");
    String partitionExpression = _properties.get("PartitionExpression");
    String server = _properties.get("Server");
    String options = _properties.get("Options");
    // An absent object id becomes Long.MIN_VALUE, whereas an absent StateNumber below falls back
    // to 0.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
    setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
    // AncestorIds is imported as an ordered list, while SuccessorIds is imported as a set, so
    // duplicate successor ids collapse into one.
    setAncestorIds(ancestorLongs != null ? PropertyConverter.importListOfLong(ancestorLongs) : Collections.emptyList());
    setSuccessorIds(successorLongs != null ? PropertyConverter.importSetOfLong(successorLongs) : Collections.emptySet());
    setPartitioned(partitioned != null ? PropertyConverter.importBoolean(partitioned) : false);
    setPartition(partition != null ? PropertyConverter.importBoolean(partition) : false);
    setPartitionKey(partitionKey != null ? PropertyConverter.importString(partitionKey) : null);
    setPartitionExpression(partitionExpression != null ? PropertyConverter.importString(partitionExpression) : null);
    setServer(server != null ? PropertyConverter.importString(server) : null);
    setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
  }
}
