/*
 * Describes a local GPlum table in the database model: it fixes its kind as TABLE, takes its
 * schema from its parent, and groups its child objects into eight families (columns, indices,
 * keys, foreign keys, checks, rules, triggers, partitions). getFamilyKinds and getFamilies list
 * these in matching order. exportProperties walks the table's own properties in the order given by
 * getPropertyNames. It passes each one that differs from its default to the consumer after
 * conversion by PropertyConverter. The default getters supply those unset values, so an
 * implementation overrides only what it actually holds.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.GPlumPartitionTree;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumLocalTable extends PgGPlumBaseLocalTable, GPlumLocalOrExternalTable {
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Nullable
  @Override
  default GPlumSchema getSchema() {
    // The schema is the parent itself, so changing getParent also changes getSchema here and the
    // schema that GPlumLocalTableColumn.getSchema reads through the table.
    return getParent();
  }

  @Nullable
  @Override
  GPlumSchema getParent();

  @Nullable
  @Override
  default NamingIdentifyingFamily<@NotNull ? extends GPlumLocalTable> getParentFamily() {
    return null;
  }

  @NotNull
  @Override
  PositioningNamingFamily<@NotNull ? extends GPlumLocalTableColumn> getColumns();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumIndex> getIndices();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumKey> getKeys();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumForeignKey> getForeignKeys();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumCheck> getChecks();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumRule> getRules();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumTrigger> getTriggers();

  /**
   * Not part of the base contract. getFamilies reaches the partition family through this accessor,
   * and GPlumMixinPartition uses it to resolve a parent partition by object id.
   */
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends GPlumPartition> getPartitions();

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // Each kind's position must match its family's position in getFamilies; for example PARTITION
    // is eighth in both lists.
    return Arrays.asList(
      ObjectKind.COLUMN,
      ObjectKind.INDEX,
      ObjectKind.KEY,
      ObjectKind.FOREIGN_KEY,
      ObjectKind.CHECK,
      ObjectKind.RULE,
      ObjectKind.TRIGGER,
      ObjectKind.PARTITION
    );
  }

  @NotNull
  @Override
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    // Calls every family accessor on each invocation and builds a fresh list each time; nothing is
    // cached here.
    return Arrays.asList(
      getColumns(),
      getIndices(),
      getKeys(),
      getForeignKeys(),
      getChecks(),
      getRules(),
      getTriggers(),
      getPartitions()
    );
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @NotNull
  @Override
  default List<Integer> getDistributionKeys() {
    return Collections.emptyList();
  }

  /**
   * @return True in case of distributed randomly
   *         otherwise - false
   */
  @Override
  default boolean isDistributedRandomly() {
    return false;
  }

  @NotNull
  @Override
  default List<Long> getAncestorIds() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  default Set<Long> getSuccessorIds() {
    return Collections.emptySet();
  }

  @Nullable
  @Override
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default boolean isTemporary() {
    return false;
  }

  @Override
  default boolean isWithOids() {
    return false;
  }

  @Nullable
  default GPlumPartitionTree getPartitionsTree() {
    return null;
  }

  /**
   * Each property is tested against its default and emitted only when set, so a consumer sees a
   * sparse name/value stream in the same sequence as getPropertyNames.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE marks an object without an assigned id; any other value, including 0, is
    // exported.
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
    // The name is compared by reference with ModelConsts.NO_NAME, so only null or that exact
    // constant instance is skipped.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    // Collections are skipped when empty, so the default empty key list and the empty ancestor and
    // successor collections produce no entries.
    List<Integer> distributionKeys = getDistributionKeys();
    if (!distributionKeys.isEmpty()) {
      consumer.accept("DistributionKeys", PropertyConverter.exportListOfInteger(distributionKeys));
    }
    boolean distributedRandomly = isDistributedRandomly();
    if (distributedRandomly) {
      consumer.accept("DistributedRandomly", PropertyConverter.export(distributedRandomly));
    }
    List<Long> ancestorIds = getAncestorIds();
    if (!ancestorIds.isEmpty()) {
      consumer.accept("AncestorIds", PropertyConverter.exportListOfLong(ancestorIds));
    }
    Set<Long> successorIds = getSuccessorIds();
    if (!successorIds.isEmpty()) {
      consumer.accept("SuccessorIds", PropertyConverter.exportSetOfLong(successorIds));
    }
    String owner = getOwner();
    if (owner != null) {
      consumer.accept("Owner", PropertyConverter.export(owner));
    }
    boolean faceless = isFaceless();
    if (faceless) {
      consumer.accept("Faceless", PropertyConverter.export(faceless));
    }
    boolean system = isSystem();
    if (system) {
      consumer.accept("System", PropertyConverter.export(system));
    }
    // A state number of 0 counts as unset and is not exported.
    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    boolean temporary = isTemporary();
    if (temporary) {
      consumer.accept("Temporary", PropertyConverter.export(temporary));
    }
    boolean withOids = isWithOids();
    if (withOids) {
      consumer.accept("WithOids", PropertyConverter.export(withOids));
    }
    // The partition tree is exported only when an implementation returns one; GPlumMixinPartition
    // reads the same tree to find a partition's parent.
    GPlumPartitionTree partitionsTree = getPartitionsTree();
    if (partitionsTree != null) {
      consumer.accept("PartitionsTree", PropertyConverter.export(partitionsTree));
    }
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // Lists all seventeen names that exportProperties can emit, in the same order, so a property
    // added to one belongs in the other too.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DistributionKeys", "DistributedRandomly", "AncestorIds", "SuccessorIds", "Owner", "Faceless", "System", "StateNumber", "Temporary", "WithOids", "PartitionsTree");
  }
}
