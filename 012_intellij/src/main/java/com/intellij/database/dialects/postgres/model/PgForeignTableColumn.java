package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column of the model (postgres).
 */
public interface PgForeignTableColumn extends PgTableColumn, BasicTableColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable PgForeignTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends PgForeignTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    PgForeignTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgForeignTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable PgForeignTable getForeignTable() {
    return getParent();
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

  default boolean isInherited() {
    return false;
  }

  default boolean isNotNull() {
    return false;
  }

  default @NotNull List<String> getOptions() {
    return Collections.emptyList();
  }

  default short getPosition() {
    return (short)0;
  }

  default long getStateNumber() {
    return 0L;
  }

  default long getTypeId() {
    return 0L;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    DataType p5 = getDataType(); if (p5 != null && p5 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p5));
    String p6 = getDefaultExpression(); if (p6 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p6));
    boolean p7 = isInherited(); if (p7) consumer.accept("Inherited", PropertyConverter.export(p7));
    boolean p8 = isNotNull(); if (p8) consumer.accept("NotNull", PropertyConverter.export(p8));
    List<String> p9 = getOptions(); if (!p9.isEmpty()) consumer.accept("Options", PropertyConverter.exportListOfString(p9));
    short p10 = getPosition(); if (p10 != (short)0) consumer.accept("Position", PropertyConverter.export(p10));
    long p11 = getStateNumber(); if (p11 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p11));
    long p12 = getTypeId(); if (p12 != 0L) consumer.accept("TypeId", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "DataType", "DefaultExpression", "Inherited", "NotNull", "Options", "Position", "StateNumber", "TypeId");
  }
}
