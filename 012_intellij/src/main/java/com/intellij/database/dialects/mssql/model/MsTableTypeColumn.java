package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The column of the model (mssql).
 */
public interface MsTableTypeColumn extends MsStoredColumn, BasicTableOrViewColumn, BasicLeaf, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable MsTableType getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends MsTableTypeColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MsSchema getSchema() {
    MsTableType parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable MsDatabase getDatabase() {
    MsTableType parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable MsTableType getTableType() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isComputed() {
    return false;
  }

  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable String getDefaultConstraintName() {
    return null;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default boolean isHidden() {
    return false;
  }

  default boolean isNotNull() {
    return false;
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
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isComputed(); if (p5) consumer.accept("Computed", PropertyConverter.export(p5));
    DataType p6 = getDataType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p6));
    String p7 = getDefaultConstraintName(); if (p7 != null) consumer.accept("DefaultConstraintName", PropertyConverter.export(p7));
    String p8 = getDefaultExpression(); if (p8 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p8));
    boolean p9 = isHidden(); if (p9) consumer.accept("Hidden", PropertyConverter.export(p9));
    boolean p10 = isNotNull(); if (p10) consumer.accept("NotNull", PropertyConverter.export(p10));
    short p11 = getPosition(); if (p11 != (short)0) consumer.accept("Position", PropertyConverter.export(p11));
    SequenceIdentity p12 = getSequenceIdentity(); if (p12 != null) consumer.accept("SequenceIdentity", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Computed", "DataType", "DefaultConstraintName", "DefaultExpression", "Hidden", "NotNull", "Position", "SequenceIdentity");
  }
}
