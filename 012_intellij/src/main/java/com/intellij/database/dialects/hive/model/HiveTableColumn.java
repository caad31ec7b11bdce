/*
 * Describes a column of a Hive table in the database model and supplies defaults for its
 * attributes. Navigation runs from the column to its parent table and from there to the schema,
 * with null returned wherever a link is missing. exportProperties reads each getter in turn. It
 * passes a name/value pair to the consumer only when the value differs from the default these
 * methods return, so overriding a getter decides whether that attribute is exported.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveTableColumn extends HiveLikeColumn, @NotNull HiveBaseTableColumn {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }


  @Override
  default @Nullable HiveTable getTable() {
    // The table is just the parent element, and whatever getParent returns, including null, is
    // passed through; getMajorObject reuses this, so both yield the same object.
    return getParent();
  }


  @Override
  @Nullable HiveTable getParent();

  @Override
  default @Nullable HiveTable getMajorObject() {
    return getTable();
  }
  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends HiveTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable HiveSchema getSchema() {
    HiveTable table = getTable();
    // Without a parent table there is no schema to ask, so null is returned instead of
    // dereferencing.
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A column owns no child families, so both family lists are empty and stay consistent with
    // each other.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
    
  }

  @Override
  default @NotNull DataType getDataType() {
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

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is exported only when it differs from its default. For example, a column at
    // position 3 named id, with every other getter left at its default, yields exactly two
    // entries: Position and Name.
    short position = getPosition();
    if (position != 0) {
      consumer.accept("Position", PropertyConverter.export(position));
    }
    String name = getName();
    // The name is skipped when null or when it is the very NO_NAME constant object, since the
    // check compares references.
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
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
    HiveTableColumnType type = getType();
    // REGULAR and NONE are the defaults returned above, so only columns with a non-default type or
    // sort order export these entries.
    if (type != null && type != HiveTableColumnType.REGULAR) {
      consumer.accept("Type", PropertyConverter.export(type));
    }
    HiveTableColumnSortingOrder sorting = getSorting();
    if (sorting != null && sorting != HiveTableColumnSortingOrder.NONE) {
      consumer.accept("Sorting", PropertyConverter.export(sorting));
    }
  }

  @Override
  default @NotNull List<@NotNull String> getPropertyNames() {
    // Lists every name exportProperties can emit, in the same order it emits them.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "Type", "Sorting");
  }
}
