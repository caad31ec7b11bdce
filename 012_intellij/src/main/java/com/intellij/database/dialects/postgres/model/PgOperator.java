package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseOperator;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The operator of the model (postgres).
 */
public interface PgOperator extends PgGPlumBaseOperator, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OPERATOR;
  }

  @Override
  @Nullable PgSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgOperator> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable String getCallRoutineName() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isFaceless() {
    return false;
  }

  default @NotNull DataType getLeftType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @NotNull PgOperatorKind getOperatorKind() {
    return PgOperatorKind.UNKNOWN;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default @NotNull DataType getResultType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @NotNull DataType getRightType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default long getStateNumber() {
    return 0L;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getCallRoutineName(); if (p4 != null) consumer.accept("CallRoutineName", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isFaceless(); if (p6) consumer.accept("Faceless", PropertyConverter.export(p6));
    DataType p7 = getLeftType(); if (p7 != null && p7 != ModelConsts.NO_DATA_TYPE) consumer.accept("LeftType", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p8));
    PgOperatorKind p9 = getOperatorKind(); if (p9 != null && p9 != PgOperatorKind.UNKNOWN) consumer.accept("OperatorKind", PropertyConverter.export(p9));
    String p10 = getOwner(); if (p10 != null) consumer.accept("Owner", PropertyConverter.export(p10));
    DataType p11 = getResultType(); if (p11 != null && p11 != ModelConsts.NO_DATA_TYPE) consumer.accept("ResultType", PropertyConverter.export(p11));
    DataType p12 = getRightType(); if (p12 != null && p12 != ModelConsts.NO_DATA_TYPE) consumer.accept("RightType", PropertyConverter.export(p12));
    long p13 = getStateNumber(); if (p13 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p13));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "CallRoutineName", "Comment", "Faceless", "LeftType", "ObjectId", "OperatorKind", "Owner", "ResultType", "RightType", "StateNumber");
  }
}
