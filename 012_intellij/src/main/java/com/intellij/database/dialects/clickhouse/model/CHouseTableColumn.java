package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column of the model (clickhouse).
 */
public interface CHouseTableColumn extends CHouseLikeColumn, BasicTableColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable CHouseTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends CHouseTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable CHouseSchema getSchema() {
    CHouseTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable CHouseTable getTable() {
    return getParent();
  }

  default @Nullable MysqlColumnKind getColumnKind() {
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

  default short getPosition() {
    return (short)0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    MysqlColumnKind p4 = getColumnKind(); if (p4 != null) consumer.accept("ColumnKind", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    DataType p6 = getDataType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p6));
    String p7 = getDefaultExpression(); if (p7 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p7));
    short p8 = getPosition(); if (p8 != (short)0) consumer.accept("Position", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColumnKind", "Comment", "DataType", "DefaultExpression", "Position");
  }
}
