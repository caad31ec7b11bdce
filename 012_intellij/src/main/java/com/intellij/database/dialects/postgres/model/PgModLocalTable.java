/*
 * Describes the writable form of a Postgres local table held in a schema: on top of the read side
 * it inherits, it declares setters for the table's own properties and narrows each child
 * collection to its modifiable Pg element type. Two default methods tie these together.
 * getFamilies hands the seven child families to generic model code as one list. importProperties
 * fills the table from a map of string properties: it converts each present value with
 * PropertyConverter and passes it to the matching setter, or passes a fixed default when the key
 * is missing.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLocalTable;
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

public interface PgModLocalTable extends PgLocalTable, PgModTable, PgGPlumBaseModLocalTable {
  @Override
  @NotNull
  default PgModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  PgModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgModLocalTable> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends PgModLocalTableColumn> getColumns();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgModIndex> getIndices();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgModKey> getKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgModForeignKey> getForeignKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgModCheck> getChecks();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgModRule> getRules();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgModTrigger> getTriggers();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setPartitioned(boolean partitioned);

  @Override
  void setPartition(boolean partition);

  @Override
  void setPartitionKey(@Nullable String partitionKey);

  @Override
  void setPartitionExpression(@Nullable String partitionExpression);

  @Override
  void setAncestorIds(@NotNull List<Long> ancestorIds);

  /**
   * Varargs convenience that wraps the array with Arrays.asList, a fixed-size list view of the
   * array, and forwards it to the List overload; called with no arguments it passes an empty list.
   */
  @Override
  default void setAncestorIds(Long... ancestorIds) {
    setAncestorIds(Arrays.asList(ancestorIds));
  }

  @Override
  void setSuccessorIds(@NotNull Set<Long> successorIds);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setSystem(boolean system);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setTemporary(boolean temporary);

  @Override
  void setWithOids(boolean withOids);

  /**
   * Lists the child families in a fixed order: columns, indices, keys, foreign keys, checks,
   * rules, triggers. A new child family must be added here as well, or it will not be part of the
   * returned list.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getRules(), getTriggers());
  }

  /**
   * Reads eighteen keys. A key that is absent, or mapped to null, gets a default instead of a
   * converted value, so even a partial map leaves every one of these properties set. For example,
   * a map holding only Name gives objectId Long.MIN_VALUE and stateNumber 0. It also gives empty
   * ancestor and successor collections, a null comment, owner, partition key and partition
   * expression, and false for every flag.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String partitioned = _properties.get("Partitioned");
    String partition = _properties.get("Partition");
    String partitionKey = _properties.get("PartitionKey");
    String partitionExpression = _properties.get("PartitionExpression");
    String ancestorIds = _properties.get("AncestorIds");
    String successorIds = _properties.get("SuccessorIds");
    String owner = _properties.get("Owner");
    String faceless = _properties.get("Faceless");
    String system = _properties.get("System");
    String stateNumber = _properties.get("StateNumber");
    String temporary = _properties.get("Temporary");
    String withOids = _properties.get("WithOids");

    // The ObjectId fallback is Long.MIN_VALUE, not 0 as used for StateNumber below.
    this.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    // A missing name becomes ModelConsts.NO_NAME rather than null.
    this.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    this.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    this.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    this.setComment(comment != null ? PropertyConverter.importString(comment) : null);
    this.setPartitioned(partitioned != null ? PropertyConverter.importBoolean(partitioned) : false);
    this.setPartition(partition != null ? PropertyConverter.importBoolean(partition) : false);
    this.setPartitionKey(partitionKey != null ? PropertyConverter.importString(partitionKey) : null);
    this.setPartitionExpression(partitionExpression != null ? PropertyConverter.importString(partitionExpression) : null);
    // Ancestor ids are imported as a list and successor ids as a set, to match the two setter
    // signatures; absent values become the immutable empty collections from Collections.
    this.setAncestorIds(ancestorIds != null ? PropertyConverter.importListOfLong(ancestorIds) : Collections.emptyList());
    this.setSuccessorIds(successorIds != null ? PropertyConverter.importSetOfLong(successorIds) : Collections.emptySet());
    this.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    this.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    this.setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    this.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    this.setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
    this.setWithOids(withOids != null ? PropertyConverter.importBoolean(withOids) : false);
  }
}
