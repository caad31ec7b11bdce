package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The routine of the model (generic).
 */
public interface GenericPackageRoutine extends GenericInnerRoutine, BasicRoutine, BasicOverloadable, BasicMajorObject, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  @Nullable GenericPackage getParent();

  @Override
  default @Nullable NamingFamily<? extends GenericPackageRoutine> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GenericSchema getSchema() {
    GenericPackage parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable GenericDatabase getDatabase() {
    GenericPackage parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable GenericPackage getPackage() {
    return getParent();
  }

  @NotNull PositioningNamingFamily<? extends GenericArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  default int getSourceTextLength() {
    return 0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    DasRoutine.Kind p5 = getRoutineKind(); if (p5 != null && p5 != DasRoutine.Kind.NONE) consumer.accept("RoutineKind", PropertyConverter.export(p5));
    int p6 = getSourceTextLength(); if (p6 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p6));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "RoutineKind", "SourceTextLength");
  }
}
