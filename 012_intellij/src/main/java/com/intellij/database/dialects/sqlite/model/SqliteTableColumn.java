package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column of the model (sqlite).
 */
public interface SqliteTableColumn extends SqliteLikeColumn, BasicTableColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable SqliteTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends SqliteTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable SqliteSchema getSchema() {
    SqliteTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable SqliteTable getTable() {
    return getParent();
  }

  default @Nullable String getCollation() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default boolean isNotNull() {
    return false;
  }

  default @Nullable SqliteOnConflictAlgorithm getOnNullConflict() {
    return null;
  }

  default short getPosition() {
    return (short)0;
  }

  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getCollation(); if (p4 != null) consumer.accept("Collation", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    DataType p6 = getDataType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p6));
    String p7 = getDefaultExpression(); if (p7 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p7));
    boolean p8 = isNotNull(); if (p8) consumer.accept("NotNull", PropertyConverter.export(p8));
    SqliteOnConflictAlgorithm p9 = getOnNullConflict(); if (p9 != null) consumer.accept("OnNullConflict", PropertyConverter.export(p9));
    short p10 = getPosition(); if (p10 != (short)0) consumer.accept("Position", PropertyConverter.export(p10));
    SequenceIdentity p11 = getSequenceIdentity(); if (p11 != null) consumer.accept("SequenceIdentity", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Collation", "Comment", "DataType", "DefaultExpression", "NotNull", "OnNullConflict", "Position", "SequenceIdentity");
  }
}
