package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoutineArgument;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArgument;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The argument of the model (postgres).
 */
public interface PgRoutineArgument extends PgGPlumBaseRoutineArgument, BasicArgument, BasicArrangedElement, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  @Override
  @Nullable PgRoutine getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends PgRoutineArgument> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    PgRoutine parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgRoutine parent = getParent();
    return parent == null ? null : (PgDatabase)parent.getDatabase();
  }

  default @Nullable PgRoutine getRoutine() {
    return getParent();
  }

  default @NotNull DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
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
    DasArgument.Direction p4 = getArgumentDirection(); if (p4 != null && p4 != DasArgument.Direction.IN) consumer.accept("ArgumentDirection", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    DataType p6 = getDataType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("DataType", PropertyConverter.export(p6));
    String p7 = getDefaultExpression(); if (p7 != null) consumer.accept("DefaultExpression", PropertyConverter.export(p7));
    short p8 = getPosition(); if (p8 != (short)0) consumer.accept("Position", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ArgumentDirection", "Comment", "DataType", "DefaultExpression", "Position");
  }
}
