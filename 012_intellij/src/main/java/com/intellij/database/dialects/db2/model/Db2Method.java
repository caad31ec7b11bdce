package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.Db2NullInputAction;
import com.intellij.database.model.properties.Db2ParameterStyle;
import com.intellij.database.model.properties.Db2RoutineSqlAccess;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The method of the model (db2).
 */
public interface Db2Method extends Db2LikeRoutine, BasicMinorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.METHOD;
  }

  @Override
  @Nullable Db2DefType getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends Db2Method> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    Db2DefType parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @NotNull PositioningNamingFamily<? extends Db2Argument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  default boolean isAllowParallel() {
    return false;
  }

  default boolean isAutoCreated() {
    return false;
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isDeterministic() {
    return false;
  }

  default boolean isExternalAction() {
    return false;
  }

  default boolean isFenced() {
    return false;
  }

  default boolean isFinalCall() {
    return false;
  }

  default @Nullable String getLanguage() {
    return null;
  }

  default @Nullable Db2NullInputAction getNullInputAction() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default boolean isOverriding() {
    return false;
  }

  default @Nullable Db2ParameterStyle getParameterStyle() {
    return null;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  default int getScratchpadSize() {
    return 0;
  }

  default boolean isSelfAsResult() {
    return false;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable String getSpecificName() {
    return null;
  }

  default @Nullable Db2RoutineSqlAccess getSqlAccess() {
    return null;
  }

  default boolean isThreadSafe() {
    return false;
  }

  default boolean isWithDbInfo() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isAllowParallel(); if (p4) consumer.accept("AllowParallel", PropertyConverter.export(p4));
    boolean p5 = isAutoCreated(); if (p5) consumer.accept("AutoCreated", PropertyConverter.export(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    boolean p7 = isDeterministic(); if (p7) consumer.accept("Deterministic", PropertyConverter.export(p7));
    boolean p8 = isExternalAction(); if (p8) consumer.accept("ExternalAction", PropertyConverter.export(p8));
    boolean p9 = isFenced(); if (p9) consumer.accept("Fenced", PropertyConverter.export(p9));
    boolean p10 = isFinalCall(); if (p10) consumer.accept("FinalCall", PropertyConverter.export(p10));
    String p11 = getLanguage(); if (p11 != null) consumer.accept("Language", PropertyConverter.export(p11));
    Db2NullInputAction p12 = getNullInputAction(); if (p12 != null) consumer.accept("NullInputAction", PropertyConverter.export(p12));
    long p13 = getObjectId(); if (p13 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p13));
    boolean p14 = isOverriding(); if (p14) consumer.accept("Overriding", PropertyConverter.export(p14));
    Db2ParameterStyle p15 = getParameterStyle(); if (p15 != null) consumer.accept("ParameterStyle", PropertyConverter.export(p15));
    DasRoutine.Kind p16 = getRoutineKind(); if (p16 != null && p16 != DasRoutine.Kind.NONE) consumer.accept("RoutineKind", PropertyConverter.export(p16));
    int p17 = getScratchpadSize(); if (p17 != 0) consumer.accept("ScratchpadSize", PropertyConverter.export(p17));
    boolean p18 = isSelfAsResult(); if (p18) consumer.accept("SelfAsResult", PropertyConverter.export(p18));
    int p19 = getSourceTextLength(); if (p19 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p19));
    String p20 = getSpecificName(); if (p20 != null) consumer.accept("SpecificName", PropertyConverter.export(p20));
    Db2RoutineSqlAccess p21 = getSqlAccess(); if (p21 != null) consumer.accept("SqlAccess", PropertyConverter.export(p21));
    boolean p22 = isThreadSafe(); if (p22) consumer.accept("ThreadSafe", PropertyConverter.export(p22));
    boolean p23 = isWithDbInfo(); if (p23) consumer.accept("WithDbInfo", PropertyConverter.export(p23));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "AllowParallel", "AutoCreated", "Comment", "Deterministic", "ExternalAction", "Fenced", "FinalCall", "Language", "NullInputAction", "ObjectId", "Overriding", "ParameterStyle", "RoutineKind", "ScratchpadSize", "SelfAsResult", "SourceTextLength", "SpecificName", "SqlAccess", "ThreadSafe", "WithDbInfo");
  }
}
