package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column of the model (oracle).
 */
public interface OraMatViewColumn extends OraLikeColumn, BasicTableOrViewColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable OraMatView getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends OraMatViewColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    OraMatView parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable OraMatView getMatView() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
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
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    DataType p5 = getDataType(); if (p5 != null && p5 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p5));
    boolean p6 = isNotNull(); if (p6) consumer.accept("NotNull", PropertyConverter.export(p6));
    short p7 = getPosition(); if (p7 != (short)0) consumer.accept("Position", PropertyConverter.export(p7));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "DataType", "NotNull", "Position");
  }
}
