package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseAggregate;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgAggregateKind;
import com.intellij.database.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The aggregate of the model (postgres).
 */
public interface PgAggregate extends PgGPlumBaseAggregate, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.AGGREGATE;
  }

  @Override
  @Nullable PgSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgAggregate> getParentFamily() {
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

  @NotNull PositioningNamingFamily<? extends PgAggregateArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  default @NotNull PgAggregateKind getAggregateKind() {
    return PgAggregateKind.NORMAL;
  }

  default @Nullable String getCombine() {
    return null;
  }

  default long getCombineId() {
    return 0L;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull PgRoutineConcurrencyKind getConcurrencyKind() {
    return PgRoutineConcurrencyKind.UNSAFE;
  }

  default @Nullable String getDeserialization() {
    return null;
  }

  default long getDeserializationId() {
    return 0L;
  }

  default int getDirectArgs() {
    return 0;
  }

  default boolean isFaceless() {
    return false;
  }

  default @Nullable String getFinal() {
    return null;
  }

  default boolean isFinalExtra() {
    return false;
  }

  default long getFinalId() {
    return 0L;
  }

  default @Nullable String getInitialValue() {
    return null;
  }

  default @Nullable String getInverseTransition() {
    return null;
  }

  default long getInverseTransitionId() {
    return 0L;
  }

  default @Nullable String getMovingFinal() {
    return null;
  }

  default boolean isMovingFinalExtra() {
    return false;
  }

  default long getMovingFinalId() {
    return 0L;
  }

  default @Nullable String getMovingInitialValue() {
    return null;
  }

  default long getMovingStateSize() {
    return 0L;
  }

  default @NotNull DataType getMovingStateType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable String getMovingTransition() {
    return null;
  }

  default long getMovingTransitionId() {
    return 0L;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default @Nullable String getSerialization() {
    return null;
  }

  default long getSerializationId() {
    return 0L;
  }

  default @Nullable String getSortOperator() {
    return null;
  }

  default long getSortOperatorId() {
    return 0L;
  }

  default long getStateNumber() {
    return 0L;
  }

  default long getStateSize() {
    return 0L;
  }

  default @Nullable String getTransition() {
    return null;
  }

  default @NotNull DataType getTransitionDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default long getTransitionId() {
    return 0L;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    PgAggregateKind p4 = getAggregateKind(); if (p4 != null && p4 != PgAggregateKind.NORMAL) consumer.accept("AggregateKind", PropertyConverter.export(p4));
    String p5 = getCombine(); if (p5 != null) consumer.accept("Combine", PropertyConverter.export(p5));
    long p6 = getCombineId(); if (p6 != 0L) consumer.accept("CombineId", PropertyConverter.export(p6));
    String p7 = getComment(); if (p7 != null) consumer.accept("Comment", PropertyConverter.export(p7));
    PgRoutineConcurrencyKind p8 = getConcurrencyKind(); if (p8 != null && p8 != PgRoutineConcurrencyKind.UNSAFE) consumer.accept("ConcurrencyKind", PropertyConverter.export(p8));
    String p9 = getDeserialization(); if (p9 != null) consumer.accept("Deserialization", PropertyConverter.export(p9));
    long p10 = getDeserializationId(); if (p10 != 0L) consumer.accept("DeserializationId", PropertyConverter.export(p10));
    int p11 = getDirectArgs(); if (p11 != 0) consumer.accept("DirectArgs", PropertyConverter.export(p11));
    boolean p12 = isFaceless(); if (p12) consumer.accept("Faceless", PropertyConverter.export(p12));
    String p13 = getFinal(); if (p13 != null) consumer.accept("Final", PropertyConverter.export(p13));
    boolean p14 = isFinalExtra(); if (p14) consumer.accept("FinalExtra", PropertyConverter.export(p14));
    long p15 = getFinalId(); if (p15 != 0L) consumer.accept("FinalId", PropertyConverter.export(p15));
    String p16 = getInitialValue(); if (p16 != null) consumer.accept("InitialValue", PropertyConverter.export(p16));
    String p17 = getInverseTransition(); if (p17 != null) consumer.accept("InverseTransition", PropertyConverter.export(p17));
    long p18 = getInverseTransitionId(); if (p18 != 0L) consumer.accept("InverseTransitionId", PropertyConverter.export(p18));
    String p19 = getMovingFinal(); if (p19 != null) consumer.accept("MovingFinal", PropertyConverter.export(p19));
    boolean p20 = isMovingFinalExtra(); if (p20) consumer.accept("MovingFinalExtra", PropertyConverter.export(p20));
    long p21 = getMovingFinalId(); if (p21 != 0L) consumer.accept("MovingFinalId", PropertyConverter.export(p21));
    String p22 = getMovingInitialValue(); if (p22 != null) consumer.accept("MovingInitialValue", PropertyConverter.export(p22));
    long p23 = getMovingStateSize(); if (p23 != 0L) consumer.accept("MovingStateSize", PropertyConverter.export(p23));
    DataType p24 = getMovingStateType(); if (p24 != null && p24 != ModelConsts.NO_DATA_TYPE) consumer.accept("MovingStateType", PropertyConverter.export(p24));
    String p25 = getMovingTransition(); if (p25 != null) consumer.accept("MovingTransition", PropertyConverter.export(p25));
    long p26 = getMovingTransitionId(); if (p26 != 0L) consumer.accept("MovingTransitionId", PropertyConverter.export(p26));
    long p27 = getObjectId(); if (p27 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p27));
    String p28 = getOwner(); if (p28 != null) consumer.accept("Owner", PropertyConverter.export(p28));
    String p29 = getSerialization(); if (p29 != null) consumer.accept("Serialization", PropertyConverter.export(p29));
    long p30 = getSerializationId(); if (p30 != 0L) consumer.accept("SerializationId", PropertyConverter.export(p30));
    String p31 = getSortOperator(); if (p31 != null) consumer.accept("SortOperator", PropertyConverter.export(p31));
    long p32 = getSortOperatorId(); if (p32 != 0L) consumer.accept("SortOperatorId", PropertyConverter.export(p32));
    long p33 = getStateNumber(); if (p33 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p33));
    long p34 = getStateSize(); if (p34 != 0L) consumer.accept("StateSize", PropertyConverter.export(p34));
    String p35 = getTransition(); if (p35 != null) consumer.accept("Transition", PropertyConverter.export(p35));
    DataType p36 = getTransitionDataType(); if (p36 != null && p36 != ModelConsts.NO_DATA_TYPE) consumer.accept("TransitionDataType", PropertyConverter.export(p36));
    long p37 = getTransitionId(); if (p37 != 0L) consumer.accept("TransitionId", PropertyConverter.export(p37));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "AggregateKind", "Combine", "CombineId", "Comment", "ConcurrencyKind", "Deserialization", "DeserializationId", "DirectArgs", "Faceless", "Final", "FinalExtra", "FinalId", "InitialValue", "InverseTransition", "InverseTransitionId", "MovingFinal", "MovingFinalExtra", "MovingFinalId", "MovingInitialValue", "MovingStateSize", "MovingStateType", "MovingTransition", "MovingTransitionId", "ObjectId", "Owner", "Serialization", "SerializationId", "SortOperator", "SortOperatorId", "StateNumber", "StateSize", "Transition", "TransitionDataType", "TransitionId");
  }
}
