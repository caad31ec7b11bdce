package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column of the model (oracle).
 */
public interface OraTableColumn extends OraLikeColumn, BasicTableColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable OraTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends OraTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    OraTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable OraTable getTable() {
    return getParent();
  }

  default boolean isAutoInc() {
    return false;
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

  default boolean isDefaultOnNull() {
    return false;
  }

  default boolean isNotNull() {
    return false;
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
    boolean p4 = isAutoInc(); if (p4) consumer.accept("AutoInc", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    DataType p6 = getDataType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p6));
    String p7 = getDefaultExpression(); if (p7 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p7));
    boolean p8 = isDefaultOnNull(); if (p8) consumer.accept("DefaultOnNull", PropertyConverter.export(p8));
    boolean p9 = isNotNull(); if (p9) consumer.accept("NotNull", PropertyConverter.export(p9));
    short p10 = getPosition(); if (p10 != (short)0) consumer.accept("Position", PropertyConverter.export(p10));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "AutoInc", "Comment", "DataType", "DefaultExpression", "DefaultOnNull", "NotNull", "Position");
  }
}
