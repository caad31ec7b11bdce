package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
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
 * The column of the model (mysql).
 */
public interface MysqlTableColumn extends MysqlBaseTableColumn, BasicTableColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable MysqlTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends MysqlTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MysqlSchema getSchema() {
    MysqlTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable String getCollation() {
    return null;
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

  default boolean isNotNull() {
    return false;
  }

  default @Nullable String getOnUpdate() {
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
    MysqlColumnKind p5 = getColumnKind(); if (p5 != null) consumer.accept("ColumnKind", PropertyConverter.export(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    DataType p7 = getDataType(); if (p7 != null && p7 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p7));
    String p8 = getDefaultExpression(); if (p8 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p8));
    boolean p9 = isNotNull(); if (p9) consumer.accept("NotNull", PropertyConverter.export(p9));
    String p10 = getOnUpdate(); if (p10 != null) consumer.accept("OnUpdate", PropertyConverter.export(p10));
    short p11 = getPosition(); if (p11 != (short)0) consumer.accept("Position", PropertyConverter.export(p11));
    SequenceIdentity p12 = getSequenceIdentity(); if (p12 != null) consumer.accept("SequenceIdentity", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Collation", "ColumnKind", "Comment", "DataType", "DefaultExpression", "NotNull", "OnUpdate", "Position", "SequenceIdentity");
  }
}
