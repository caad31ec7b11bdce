package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The routine of the model (redshift).
 */
public interface RsRoutine extends PgBaseRoutine, BasicRoutine, BasicOverloadable, BasicMajorObject, BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  @Nullable RsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsRoutine> getParentFamily() {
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

  @NotNull PositioningNamingFamily<? extends RsRoutineArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  default @Nullable String getArgumentsDefinition() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  default boolean isInvalid() {
    return false;
  }

  default @Nullable String getLanguageName() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable String getResultsDefinition() {
    return null;
  }

  default boolean isReturnsSet() {
    return false;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @Nullable PgVolatilityKind getVolatilityKind() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getArgumentsDefinition(); if (p4 != null) consumer.accept("ArgumentsDefinition", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isInvalid(); if (p6) consumer.accept("Invalid", PropertyConverter.export(p6));
    String p7 = getLanguageName(); if (p7 != null) consumer.accept("LanguageName", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    String p9 = getResultsDefinition(); if (p9 != null) consumer.accept("ResultsDefinition", PropertyConverter.export(p9));
    boolean p10 = isReturnsSet(); if (p10) consumer.accept("ReturnsSet", PropertyConverter.export(p10));
    DasRoutine.Kind p11 = getRoutineKind(); if (p11 != null && p11 != DasRoutine.Kind.NONE) consumer.accept("RoutineKind", PropertyConverter.export(p11));
    int p12 = getSourceTextLength(); if (p12 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p12));
    long p13 = getStateNumber(); if (p13 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p13));
    PgVolatilityKind p14 = getVolatilityKind(); if (p14 != null) consumer.accept("VolatilityKind", PropertyConverter.export(p14));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ArgumentsDefinition", "Comment", "Errors", "Invalid", "LanguageName", "ObjectId", "ResultsDefinition", "ReturnsSet", "RoutineKind", "SourceTextLength", "StateNumber", "VolatilityKind");
  }
}
