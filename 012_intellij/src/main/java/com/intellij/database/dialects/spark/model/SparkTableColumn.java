/*
 * Models a column of a Spark table: a leaf with no child families, whose schema is found through
 * its parent table. It supplies defaults for position, comment, data type, column type and
 * sorting. exportProperties writes each attribute in getPropertyNames order, starting with
 * Position, only when it differs from its default. With every default kept, a column exports only
 * its name and the name flags that are set.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.HiveTableColumnSortingOrder;
import com.intellij.database.model.properties.HiveTableColumnType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkTableColumn extends SparkLikeColumn, HiveBaseTableColumn {
  // mandatory methods
  
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }
  
  @Override
  default @Nullable SparkTable getTable() {
    // The table is the direct parent, and getMajorObject returns this same table.
    return getParent();
  }
  
  @Override
  public abstract @Nullable SparkTable getParent();
  
  @Override
  default @Nullable SparkTable getMajorObject() {
    return getTable();
  }
  
  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends SparkTableColumn> getParentFamily() {
    return null;
  }
  
  @Override
  default @Nullable SparkSchema getSchema() {
    // The schema is resolved two steps up, from column to table to schema. A column with no table,
    // or a table with no schema, yields null.
    SparkTable table = getTable();
    return table != null ? table.getSchema() : null;
  }
  
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A column has no children, so its kinds list and its families list are both empty and stay
    // aligned.
    return Collections.emptyList();
  }
  
  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }
  
  @Override
  default short getPosition() {
    // Zero is the default position and is not exported; for example, position 3 exports Position
    // while 0 leaves it out.
    return 0;
  }
  
  @Override
  default @Nullable String getComment() {
    return null;
  }
  
  @Override
  default @NotNull DataType getDataType() {
    // NO_DATA_TYPE acts as the unset marker, and exportProperties skips it.
    return ModelConsts.NO_DATA_TYPE;
  }
  
  @Override
  default @NotNull HiveTableColumnType getType() {
    return HiveTableColumnType.REGULAR;
  }
  
  @Override
  default @NotNull HiveTableColumnSortingOrder getSorting() {
    return HiveTableColumnSortingOrder.NONE;
  }
  
  // properties
  
  @Override
  default void exportProperties(final @NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    if (position != 0) {
      // Position is emitted first, which matches its place at the head of getPropertyNames.
      consumer.accept("Position", PropertyConverter.export(position));
    }
    String name = getName();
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
    DataType dataType = getDataType();
    // Both null and the NO_DATA_TYPE constant (compared by identity) are skipped, so the default
    // data type produces no entry.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
    HiveTableColumnType type = getType();
    // REGULAR type and NONE sorting are the defaults and produce no entry; only other enum values
    // are exported.
    if (type != null && type != HiveTableColumnType.REGULAR) {
      consumer.accept("Type", PropertyConverter.export(type));
    }
    HiveTableColumnSortingOrder sorting = getSorting();
    if (sorting != null && sorting != HiveTableColumnSortingOrder.NONE) {
      consumer.accept("Sorting", PropertyConverter.export(sorting));
    }
  }
  
  @Override
  default @NotNull List<String> getPropertyNames() {
    // Each name matches one accept call in exportProperties, in the same order.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted",
                         "Comment", "DataType", "Type", "Sorting");
  }
}
