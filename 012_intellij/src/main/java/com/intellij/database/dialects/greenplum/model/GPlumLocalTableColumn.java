/*
 * Describes a column of a local GPlum table. The column's parent is that table, which also serves
 * as its local table and major object, and the column reads its schema through the table. A column
 * holds no child families. exportProperties emits each property only when it differs from the
 * default supplied by the getters here, following the order of getPropertyNames.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumLocalTableColumn extends PgGPlumBaseLocalTableColumn, GPlumLikeColumn {
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Nullable
  @Override
  default GPlumLocalTable getLocalTable() {
    // getLocalTable and getMajorObject both resolve through getParent, so all three return the
    // same table or null.
    return getParent();
  }

  @Nullable
  @Override
  GPlumLocalTable getParent();

  @Nullable
  @Override
  default GPlumLocalTable getMajorObject() {
    return getLocalTable();
  }

  @Nullable
  @Override
  default PositioningNamingFamily<@NotNull ? extends GPlumLocalTableColumn> getParentFamily() {
    return null;
  }

  @Nullable
  @Override
  default GPlumSchema getSchema() {
    // Reads the table once into a local so the null check and the call use the same value; a
    // column without a table has no schema.
    final GPlumLocalTable localTable = getLocalTable();
    return localTable != null ? localTable.getSchema() : null;
  }

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // Columns have no child families, so this list and getFamilies are both empty and stay
    // aligned.
    return Collections.emptyList();
  }

  @NotNull
  @Override
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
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
    // NO_DATA_TYPE stands for an unknown type, and the exporter skips it just as it skips null.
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
  default boolean isInherited() {
    return false;
  }

  @Nullable
  @Override
  default String getDefaultExpression() {
    return null;
  }

  @Override
  default long getTypeId() {
    return 0;
  }

  @Nullable
  @Override
  default String getBelongingSequenceName() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Position 0 is treated as unset and not exported, so a column at position 0 produces no
    // Position entry.
    short position = getPosition();
    if (position != 0) {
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
    // The type is compared by reference with the NO_DATA_TYPE constant, so only that exact
    // instance counts as missing.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
    boolean notNull = isNotNull();
    if (notNull) {
      consumer.accept("NotNull", PropertyConverter.export(notNull));
    }
    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    boolean inherited = isInherited();
    if (inherited) {
      consumer.accept("Inherited", PropertyConverter.export(inherited));
    }
    String defaultExpression = getDefaultExpression();
    if (defaultExpression != null) {
      consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
    }
    // A type id of 0 means none and is skipped, which matches the default from getTypeId.
    long typeId = getTypeId();
    if (typeId != 0) {
      consumer.accept("TypeId", PropertyConverter.export(typeId));
    }
    // The belonging sequence name is exported only when present; by default it is null.
    String belongingSequenceName = getBelongingSequenceName();
    if (belongingSequenceName != null) {
      consumer.accept("BelongingSequenceName", PropertyConverter.export(belongingSequenceName));
    }
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // Thirteen names, in the same sequence in which exportProperties emits them.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType", "NotNull", "StateNumber", "Inherited", "DefaultExpression", "TypeId", "BelongingSequenceName");
  }
}
