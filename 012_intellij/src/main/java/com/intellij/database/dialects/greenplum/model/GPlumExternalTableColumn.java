/*
 * Defines the model contract for a column of a Greenplum external table. It is a leaf element with
 * no child families, and its parent is the external table, from which it takes both its major
 * object and its schema. The defaults give an unset position, no comment, no data type and a
 * nullable column. exportProperties writes each attribute through PropertyConverter only when it
 * differs from these unset values, and getPropertyNames names the nine keys in the order they are
 * emitted.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The metadata representation of a column of a Greenplum external table.
 * @see GPlumExternalTable
 */
public interface GPlumExternalTableColumn extends GPlumLikeColumn, BasicLeaf {

  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Nullable
  default GPlumExternalTable getExternalTable() {
    // The owning external table is the parent, returned unchanged.
    return getParent();
  }

  @Nullable
  @Override
  GPlumExternalTable getParent();

  @Override
  @Nullable
  default GPlumExternalTable getMajorObject() {
    // The major object comes through getExternalTable, so it is null whenever the column has no
    // parent.
    return getExternalTable();
  }

  @Override
  @Nullable
  default PositioningNamingFamily<? extends @NotNull GPlumExternalTableColumn> getParentFamily() {
    return null;
  }

  @Nullable
  @Override
  default GPlumSchema getSchema() {
    GPlumExternalTable externalTable = getExternalTable();
    // Resolves the schema through the table and returns null for a detached column instead of
    // failing.
    return externalTable != null ? externalTable.getSchema() : null;
  }

  @NotNull
  @Override
  default List<@NotNull ObjectKind> getFamilyKinds() {
    // A column is a leaf, so it has no child kinds, and getFamilies below is empty to match.
    return Collections.emptyList();
  }

  @NotNull
  @Override
  default List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // A position of 0 means unset and is not exported; a column at position 3 would export
    // Position with the value 3.
    return 0;
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @NotNull
  @Override
  default DataType getDataType() {
    // NO_DATA_TYPE is a sentinel that the export compares against, so a column using this default
    // writes no DataType entry.
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    // Position is emitted first, ahead of Name, which is the same order as the list in
    // getPropertyNames.
    if (position != 0) consumer.accept("Position", PropertyConverter.export(position));

    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));

    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));

    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));

    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));

    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));

    @NotNull DataType dataType = getDataType();
    // The data type is exported only when it is neither null nor the NO_DATA_TYPE sentinel.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));

    boolean notNull = isNotNull();
    // NotNull is written only when true, so a nullable column exports nothing for this flag.
    if (notNull) consumer.accept("NotNull", PropertyConverter.export(notNull));

    long stateNumber = getStateNumber();
    if (stateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // The keys must stay aligned with exportProperties when properties are added or renamed.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull", "StateNumber");
  }
}
