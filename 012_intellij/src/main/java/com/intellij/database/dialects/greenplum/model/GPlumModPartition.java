/*
 * Mutable view of a partition of a GPlum local table. The partition's parent is the table, and its
 * schema is reached through that table. Besides the naming and id setters it inherits, it declares
 * setters for partition-specific settings such as the kind, key columns and range bounds.
 * importProperties reads all of them from a string map in one pass, then calls every setter with
 * either the converted value or a fixed default. A partial map therefore resets whatever it leaves
 * out.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.GPlumPartitionKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModPartition extends GPlumPartition, BasicModElement, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * The parent is the owning table, and getParent is already narrowed to GPlumModLocalTable, so
   * its result is returned directly.
   */
  @NotNull
  @Override
  default GPlumModLocalTable getLocalTable() {
    return getParent();
  }

  @NotNull
  @Override
  GPlumModLocalTable getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModPartition> getParentFamily();

  /**
   * Two hops: from partition to table, then from table to schema.
   */
  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    return getLocalTable().getSchema();
  }

  /**
   * Always empty, because partitions hold no child families.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  void setTableId(int tableId);

  void setPartitionKind(@NotNull GPlumPartitionKind partitionKind);

  void setColumns(@NotNull List<Integer> columns);

  /**
   * The varargs form wraps the array with Arrays.asList. That gives a fixed-size list backed by
   * the array, so later writes to the array show through the list passed on. Calling it with no
   * arguments passes an empty list.
   */
  default void setColumns(Integer... columns) {
    setColumns(Arrays.asList(columns));
  }

  void setValues(@Nullable String values);

  void setStartValue(@Nullable String startValue);

  void setEndValue(@Nullable String endValue);

  void setEveryValue(@Nullable String everyValue);

  void setStartInclusive(boolean startInclusive);

  void setEndInclusive(boolean endInclusive);

  void setDefaultPartition(boolean defaultPartition);

  void setOrder(int order);

  void setLevel(int level);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String tableId = _properties.get("TableId");
    String partitionKind = _properties.get("PartitionKind");
    String columns = _properties.get("Columns");
    String values = _properties.get("Values");
    String startValue = _properties.get("StartValue");
    String endValue = _properties.get("EndValue");
    String everyValue = _properties.get("EveryValue");
    String startInclusive = _properties.get("StartInclusive");
    String endInclusive = _properties.get("EndInclusive");
    String defaultPartition = _properties.get("DefaultPartition");
    String order = _properties.get("Order");
    String level = _properties.get("Level");
    // ObjectId defaults to Long.MIN_VALUE when absent, while TableId, Order and Level default to
    // 0. So only the object id falls back to something other than zero.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setTableId(tableId != null ? PropertyConverter.importInt(tableId) : 0);
    // A map without PartitionKind yields GPlumPartitionKind.LIST rather than null, because
    // setPartitionKind takes a @NotNull value.
    setPartitionKind(partitionKind != null ? PropertyConverter.importGPlumPartitionKind(partitionKind) : GPlumPartitionKind.LIST);
    // An absent Columns key gives Collections.emptyList(), an immutable empty list, so the absent
    // case does not hand null to the @NotNull setter.
    setColumns(columns != null ? PropertyConverter.importListOfInteger(columns) : Collections.emptyList());
    setValues(values != null ? PropertyConverter.importString(values) : null);
    // Start, end and every values stay null when absent, and the two inclusiveness flags below
    // default to false.
    setStartValue(startValue != null ? PropertyConverter.importString(startValue) : null);
    setEndValue(endValue != null ? PropertyConverter.importString(endValue) : null);
    setEveryValue(everyValue != null ? PropertyConverter.importString(everyValue) : null);
    setStartInclusive(startInclusive != null ? PropertyConverter.importBoolean(startInclusive) : false);
    setEndInclusive(endInclusive != null ? PropertyConverter.importBoolean(endInclusive) : false);
    setDefaultPartition(defaultPartition != null ? PropertyConverter.importBoolean(defaultPartition) : false);
    setOrder(order != null ? PropertyConverter.importInt(order) : 0);
    setLevel(level != null ? PropertyConverter.importInt(level) : 0);
  }
}
