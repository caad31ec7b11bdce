/*
 * Describes a partition of a Greenplum local table as a leaf element with an id and a name. The
 * owning table, the major object and the schema are all reached through the parent link, and each
 * step tolerates a missing parent. The partition getters default to empty values: zero, false,
 * null, an empty column list and the LIST kind. exportProperties writes only the values that
 * differ from these defaults, as strings made by PropertyConverter, in the same order as the
 * eighteen keys returned by getPropertyNames.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.GPlumPartitionKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumPartition extends BasicElement, BasicIdentifiedElement, BasicNamedElement, BasicLeaf,
                                        GPlumMixinPartition {


  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.PARTITION;
  }

  @Nullable
  default GPlumLocalTable getLocalTable() {
    // The local table is the parent itself and is null when the partition has no parent.
    return getParent();
  }

  @Nullable
  @Override
  GPlumLocalTable getParent();

  default @Nullable GPlumLocalTable getMajorObject() {
    // The major object is the owning local table, so it is null whenever the parent is.
    return getLocalTable();
  }

  @Nullable
  @Override
  default NamingIdentifyingFamily<@NotNull ? extends GPlumPartition> getParentFamily() {
    return null;
  }

  @Nullable
  @Override
  default GPlumSchema getSchema() {
    GPlumLocalTable localTable = getLocalTable();
    // Returns null instead of failing when there is no owning table; otherwise the schema is taken
    // from that table.
    return localTable != null ? localTable.getSchema() : null;
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  default int getTableId() {
    return 0;
  }

  @NotNull
  default GPlumPartitionKind getPartitionKind() {
    // LIST is the default kind, which is why exportProperties leaves it out.
    return GPlumPartitionKind.LIST;
  }

  @NotNull
  default List<Integer> getColumns() {
    // Marked not-null, so exportProperties can test for emptiness without a null check.
    return Collections.emptyList();
  }

  @Nullable
  default String getValues() {
    return null;
  }

  @Nullable
  default String getStartValue() {
    return null;
  }

  @Nullable
  default String getEndValue() {
    return null;
  }

  @Nullable
  default String getEveryValue() {
    return null;
  }

  default boolean isStartInclusive() {
    return false;
  }

  default boolean isEndInclusive() {
    return false;
  }

  default boolean isDefaultPartition() {
    return false;
  }

  default int getOrder() {
    return 0;
  }

  default int getLevel() {
    return 0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE is treated as unset and skipped; any other id is written.
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name = getName();
    // The name is compared by identity with the shared NO_NAME constant, so only that placeholder
    // object is skipped.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    int tableId = getTableId();
    // A table id of 0 is the default and produces no entry.
    if (tableId != 0) consumer.accept("TableId", PropertyConverter.export(tableId));
    GPlumPartitionKind partitionKind = getPartitionKind();
    // Only kinds other than LIST are written; for example, a RANGE partition emits a PartitionKind
    // entry, while a LIST partition emits none.
    if (partitionKind != null && partitionKind != GPlumPartitionKind.LIST)
      consumer.accept("PartitionKind", PropertyConverter.export(partitionKind));
    List<Integer> columns = getColumns();
    // Column positions are written as one value through exportListOfInteger, and only when the
    // list is not empty.
    if (!columns.isEmpty()) consumer.accept("Columns", PropertyConverter.exportListOfInteger(columns));
    String values = getValues();
    // The four value strings are each written only when not null, so a partition with only a start
    // and end value emits just StartValue and EndValue.
    if (values != null) consumer.accept("Values", PropertyConverter.export(values));
    String startValue = getStartValue();
    if (startValue != null) consumer.accept("StartValue", PropertyConverter.export(startValue));
    String endValue = getEndValue();
    if (endValue != null) consumer.accept("EndValue", PropertyConverter.export(endValue));
    String everyValue = getEveryValue();
    if (everyValue != null) consumer.accept("EveryValue", PropertyConverter.export(everyValue));
    boolean startInclusive = isStartInclusive();
    // The inclusive and default flags are written only when true.
    if (startInclusive) consumer.accept("StartInclusive", PropertyConverter.export(startInclusive));
    boolean endInclusive = isEndInclusive();
    if (endInclusive) consumer.accept("EndInclusive", PropertyConverter.export(endInclusive));
    boolean defaultPartition = isDefaultPartition();
    if (defaultPartition) consumer.accept("DefaultPartition", PropertyConverter.export(defaultPartition));
    int order = getOrder();
    // Order and level are skipped at 0, so a partition at order 0 and level 0 emits neither key.
    if (order != 0) consumer.accept("Order", PropertyConverter.export(order));
    int level = getLevel();
    if (level != 0) consumer.accept("Level", PropertyConverter.export(level));
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Lists the eighteen keys exportProperties can emit, in the same order as it writes them.
    return Arrays
      .asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "TableId", "PartitionKind", "Columns", "Values", "StartValue", "EndValue", "EveryValue", "StartInclusive", "EndInclusive", "DefaultPartition", "Order", "Level");
  }
}
