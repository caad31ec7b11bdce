package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseOperator;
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
 * The operator of the model (redshift).
 */
public interface RsOperator extends PgBaseOperator, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OPERATOR;
  }

  @Override
  @Nullable RsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsOperator> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    RsSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable String getCallRoutineName() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getLeftType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @NotNull PgOperatorKind getOperatorKind() {
    return PgOperatorKind.UNKNOWN;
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
    DataType p6 = getLeftType(); if (p6 != null && p6 != ModelConsts.NO_DATA_TYPE) consumer.accept("LeftType", PropertyConverter.export(p6));
    long p7 = getObjectId(); if (p7 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p7));
    PgOperatorKind p8 = getOperatorKind(); if (p8 != null && p8 != PgOperatorKind.UNKNOWN) consumer.accept("OperatorKind", PropertyConverter.export(p8));
    DataType p9 = getResultType(); if (p9 != null && p9 != ModelConsts.NO_DATA_TYPE) consumer.accept("ResultType", PropertyConverter.export(p9));
    DataType p10 = getRightType(); if (p10 != null && p10 != ModelConsts.NO_DATA_TYPE) consumer.accept("RightType", PropertyConverter.export(p10));
    long p11 = getStateNumber(); if (p11 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "CallRoutineName", "Comment", "LeftType", "ObjectId", "OperatorKind", "ResultType", "RightType", "StateNumber");
  }
}
