package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTableColumn;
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
 * The column of the model (postgres).
 */
public interface PgLocalTableColumn extends PgGPlumBaseLocalTableColumn, PgTableColumn, BasicTableColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable PgLocalTable getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends PgLocalTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    PgLocalTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgLocalTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable PgLocalTable getLocalTable() {
    return getParent();
  }

  default @Nullable String getBelongingSequenceName() {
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

  default boolean isInherited() {
    return false;
  }

  default boolean isNotNull() {
    return false;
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
    String p4 = getBelongingSequenceName(); if (p4 != null) consumer.accept("BelongingSequenceName", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    DataType p6 = getDataType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p6));
    String p7 = getDefaultExpression(); if (p7 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p7));
    boolean p8 = isInherited(); if (p8) consumer.accept("Inherited", PropertyConverter.export(p8));
    boolean p9 = isNotNull(); if (p9) consumer.accept("NotNull", PropertyConverter.export(p9));
    short p10 = getPosition(); if (p10 != (short)0) consumer.accept("Position", PropertyConverter.export(p10));
    long p11 = getStateNumber(); if (p11 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p11));
    long p12 = getTypeId(); if (p12 != 0L) consumer.accept("TypeId", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "BelongingSequenceName", "Comment", "DataType", "DefaultExpression", "Inherited", "NotNull", "Position", "StateNumber", "TypeId");
  }
}
