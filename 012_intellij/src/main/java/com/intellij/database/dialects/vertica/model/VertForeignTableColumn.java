/*
 * Models a column of a VertForeignTable as a leaf with no child families. Its parent, foreign
 * table and major object are the same object, all taken from getParent. exportProperties emits
 * Position first instead of ObjectId and skips each value equal to its default: zero position,
 * NO_NAME, false flags, null comment and NO_DATA_TYPE. getPropertyNames gives the seven keys in
 * that emission order.
 */
package com.intellij.database.dialects.vertica.model;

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

public interface VertForeignTableColumn extends VertLikeColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  default @Nullable VertForeignTable getForeignTable() {
    return getParent();
  }

  @Override
  @Nullable VertForeignTable getParent();

  @Override
  default @Nullable VertForeignTable getMajorObject() {
    // Resolves to the enclosing foreign table, the same object as getParent.
    return getForeignTable();
  }

  @Override
  default @Nullable PositioningNamingFamily<? extends @NotNull VertForeignTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default short getPosition() {
    // Zero serves as no position and is not exported, whereas a column at position 3 would emit
    // Position.
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    // Returns the shared NO_DATA_TYPE constant instead of null, and the export drops that
    // constant.
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position = getPosition();
    // Position takes the place of ObjectId as the first property for this kind.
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
    DataType dataType = getDataType();
    // Both null and the NO_DATA_TYPE constant, compared by identity, are treated as absent.
    if (dataType != null && dataType != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(dataType));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType");
  }
}
