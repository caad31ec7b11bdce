/*
 * Describes a Greenplum local table as a settable model element sitting directly under a schema,
 * which is both its parent and the value of getSchema. It narrows every child family to its
 * Greenplum model type and returns eight of them, in a fixed order, from getFamilies. Setters
 * cover naming, distribution, inheritance links through ancestor and successor ids, ownership,
 * flags and the partition tree. The default importProperties reads a map of property names to
 * strings, converts each value with PropertyConverter and calls each setter once.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLocalTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.GPlumPartitionTree;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModLocalTable extends GPlumLocalTable, PgGPlumBaseModLocalTable, GPlumModLocalOrExternalTable {

  /**
   * Unlike indices and keys, the schema comes straight from getParent with no extra hop.
   */
  @Override
  @NotNull
  default GPlumModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  GPlumModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModLocalTable> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends GPlumModLocalTableColumn> getColumns();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModIndex> getIndices();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModKey> getKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModForeignKey> getForeignKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModCheck> getChecks();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModRule> getRules();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModTrigger> getTriggers();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModPartition> getPartitions();

  /**
   * Families come back in this order: columns, indices, keys, foreign keys, checks, rules,
   * triggers, partitions. The list from Arrays.asList is fixed-size, so callers cannot add or
   * remove entries.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(),
                         getChecks(), getRules(), getTriggers(), getPartitions());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDistributionKeys(@NotNull List<Integer> distributionKeys);

  @Override
  default void setDistributionKeys(Integer... distributionKeys) {
    setDistributionKeys(Arrays.asList(distributionKeys));
  }

  @Override
  void setDistributedRandomly(boolean distributedRandomly);

  @Override
  void setAncestorIds(@NotNull List<Long> ancestorIds);

  /**
   * Wraps the array with Arrays.asList; ancestor ids are a list that keeps order and duplicates,
   * while successor ids are a set.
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

  void setPartitionsTree(@Nullable GPlumPartitionTree partitionsTree);

  /**
   * Reads seventeen keys and calls every setter, so properties missing from the map are reset. For
   * example, a map with only Name and Owner yields object id Long.MIN_VALUE, all flags false and
   * state number 0. The distribution keys, ancestor ids and successor ids are left empty, and the
   * comment and partition tree are null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String distributionKeys = _properties.get("DistributionKeys");
    String distributedRandomly = _properties.get("DistributedRandomly");
    String ancestorIds = _properties.get("AncestorIds");
    String successorIds = _properties.get("SuccessorIds");
    String owner = _properties.get("Owner");
    String faceless = _properties.get("Faceless");
    String system = _properties.get("System");
    String stateNumber = _properties.get("StateNumber");
    String temporary = _properties.get("Temporary");
    String withOids = _properties.get("WithOids");
    String partitionsTree = _properties.get("PartitionsTree");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Distribution keys become a list of integers, and an absent entry gives an empty list; the
    // random-distribution flag on the next line is read independently of it.
    setDistributionKeys(distributionKeys != null ? PropertyConverter.importListOfInteger(distributionKeys) : Collections.emptyList());
    setDistributedRandomly(distributedRandomly != null ? PropertyConverter.importBoolean(distributedRandomly) : false);
    setAncestorIds(ancestorIds != null ? PropertyConverter.importListOfLong(ancestorIds) : Collections.emptyList());
    // Successor ids are imported as a set of longs, so unlike the ancestor list above they hold no
    // duplicate ids.
    setSuccessorIds(successorIds != null ? PropertyConverter.importSetOfLong(successorIds) : Collections.emptySet());
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
    setWithOids(withOids != null ? PropertyConverter.importBoolean(withOids) : false);
    setPartitionsTree(partitionsTree != null ? PropertyConverter.importGPlumPartitionTree(partitionsTree) : null);
  }
}
