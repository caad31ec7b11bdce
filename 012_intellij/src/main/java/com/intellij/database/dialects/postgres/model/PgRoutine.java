/*
 * Models a PostgreSQL routine whose parent is a schema and whose only child family is its
 * positional list of arguments. Each attribute getter defaults to an unset value: null, false, 0,
 * an empty list, Kind.NONE or UNSAFE. exportProperties reads each attribute in a fixed order and
 * passes a name/value pair to the consumer only when the value differs from its unset value.
 * Implementations that override a getter therefore change both what callers read and which keys
 * get exported.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgRoutine extends PgGPlumBaseRoutine {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    // The schema is the direct parent, so this returns null whenever getParent does.
    return getParent();
  }

  @Override
  @Nullable PgSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgRoutine> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<? extends PgRoutineArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // These two singleton lists run in parallel: ARGUMENT describes the family returned by
    // getArguments.
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @Nullable String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  default int getSourceTextLength() {
    // Zero is the unset value: exportProperties writes "SourceTextLength" only for a non-zero
    // length.
    return 0;
  }

  @Override
  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0L;
  }

  @Override
  default @Nullable PgVolatilityKind getVolatilityKind() {
    return null;
  }

  @Override
  default @Nullable String getArgumentsDefinition() {
    return null;
  }

  @Override
  default @Nullable String getResultsDefinition() {
    return null;
  }

  @Override
  default @Nullable String getLanguageName() {
    return null;
  }

  @Override
  default @NotNull List<String> getConfigurationParameters() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull DasRoutine.Kind getRoutineKind() {
    // NONE acts as the unset kind, and exportProperties omits it from the output.
    return DasRoutine.Kind.NONE;
  }

  @Override
  default boolean isReturnsSet() {
    return false;
  }

  @Override
  default boolean isStrict() {
    return false;
  }

  @Override
  default boolean isSecurityDefiner() {
    return false;
  }

  @Override
  default boolean isLeakproof() {
    return false;
  }

  @Override
  default float getCost() {
    // Cost and rows default to 0, which exportProperties treats as unset; because the comparison
    // is numeric, -0.0f also equals 0 and is skipped.
    return 0;
  }

  default float getRows() {
    return 0;
  }

  /**
   * UNSAFE is the default concurrency kind and is the one value exportProperties leaves out.
   */
  default @NotNull PgRoutineConcurrencyKind getConcurrencyKind() {
    return PgRoutineConcurrencyKind.UNSAFE;
  }

  default boolean isWindow() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE marks a routine without an id, so no "ObjectId" entry is written for it.
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }

    String name = getName();
    // Only the shared NO_NAME instance counts as unnamed, because the check uses reference
    // identity; any other string is exported.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }

    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }

    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }

    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }

    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }

    String owner = getOwner();
    if (owner != null) {
      consumer.accept("Owner", PropertyConverter.export(owner));
    }

    boolean faceless = isFaceless();
    if (faceless) {
      consumer.accept("Faceless", PropertyConverter.export(faceless));
    }

    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }

    boolean invalid = isInvalid();
    if (invalid) {
      consumer.accept("Invalid", PropertyConverter.export(invalid));
    }

    long stateNumber = getStateNumber();
    // A state number of 0 is treated as unset and is skipped.
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }

    PgVolatilityKind volatilityKind = getVolatilityKind();
    if (volatilityKind != null) {
      consumer.accept("VolatilityKind", PropertyConverter.export(volatilityKind));
    }

    String argdef = getArgumentsDefinition();
    if (argdef != null) {
      consumer.accept("ArgumentsDefinition", PropertyConverter.export(argdef));
    }

    String resdef = getResultsDefinition();
    if (resdef != null) {
      consumer.accept("ResultsDefinition", PropertyConverter.export(resdef));
    }

    String language = getLanguageName();
    if (language != null) {
      consumer.accept("LanguageName", PropertyConverter.export(language));
    }

    // An empty parameter list writes nothing; a non-empty one is serialized through
    // exportListOfString rather than the single-value export.
    List<String> config = getConfigurationParameters();
    if (!config.isEmpty()) {
      consumer.accept("ConfigurationParameters", PropertyConverter.exportListOfString(config));
    }

    DasRoutine.Kind routineKind = getRoutineKind();
    // The null check lets an override that returns null skip the key just like NONE, instead of
    // handing null to the converter.
    if (routineKind != null && routineKind != DasRoutine.Kind.NONE) {
      consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
    }

    boolean returnsSet = isReturnsSet();
    if (returnsSet) {
      consumer.accept("ReturnsSet", PropertyConverter.export(returnsSet));
    }

    boolean strict = isStrict();
    if (strict) {
      consumer.accept("Strict", PropertyConverter.export(strict));
    }

    boolean securityDefiner = isSecurityDefiner();
    if (securityDefiner) {
      consumer.accept("SecurityDefiner", PropertyConverter.export(securityDefiner));
    }

    boolean leakproof = isLeakproof();
    if (leakproof) {
      consumer.accept("Leakproof", PropertyConverter.export(leakproof));
    }

    float cost = getCost();
    // For example, a cost of 100 is exported as "Cost", while 0 or -0.0f writes nothing.
    if (cost != 0) {
      consumer.accept("Cost", PropertyConverter.export(cost));
    }

    float rows = getRows();
    if (rows != 0) {
      consumer.accept("Rows", PropertyConverter.export(rows));
    }

    PgRoutineConcurrencyKind concurrencyKind = getConcurrencyKind();
    // As with the routine kind, a null returned by an override is skipped along with the UNSAFE
    // default.
    if (concurrencyKind != null && concurrencyKind != PgRoutineConcurrencyKind.UNSAFE) {
      consumer.accept("ConcurrencyKind", PropertyConverter.export(concurrencyKind));
    }

    boolean window = isWindow();
    if (window) {
      consumer.accept("Window", PropertyConverter.export(window));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The list is fixed and does not depend on the routine's values, so a key appears here even
    // when exportProperties omits it because it holds its unset value.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Owner", "Faceless",
                         "SourceTextLength", "Errors", "Invalid", "StateNumber", "VolatilityKind", "ArgumentsDefinition", "ResultsDefinition",
                         "LanguageName", "ConfigurationParameters", "RoutineKind", "ReturnsSet", "Strict", "SecurityDefiner", "Leakproof",
                         "Cost", "Rows", "ConcurrencyKind", "Window");
  }
}
