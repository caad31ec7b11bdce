/*
 * Describes a Greenplum routine in the database model: its parent is a GPlumSchema, and it owns
 * one child family of arguments. All other attributes default to neutral values: null, false,
 * zero, an empty list or Kind.NONE. exportProperties walks these attributes in a fixed order and
 * hands each to the consumer only when it differs from its neutral value, so with the defaults
 * alone only identity and name data can appear. getPropertyNames lists the property keys in the
 * same order.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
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

public interface GPlumRoutine extends PgGPlumBaseRoutine {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  /**
   * A routine's schema is simply its parent, so both calls return the same object, or both give
   * null.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable GPlumSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends GPlumRoutine> getParentFamily() {
    return null;
  }

  /**
   * Arguments are held in a positioning naming family, which is the only child family of a
   * routine.
   */
  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends GPlumRoutineArgument> getArguments();

  /**
   * The single ARGUMENT entry matches the single family that getFamilies returns.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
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
    return 0;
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
    return 0;
  }
  
  /**
   * For example, a routine that overrides only isStrict to true and getLanguageName to a language
   * name exports ObjectId and Name if set, then LanguageName, then Strict, in that order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE stands for an unset object id and is skipped.
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    @Nullable String name = getName();
    // Null and the NO_NAME sentinel, matched by reference, both mean there is no name to export.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    // From here on, each boolean flag is written only when it is true.
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    @Nullable String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    @Nullable String owner = getOwner();
    if (owner != null) consumer.accept("Owner", PropertyConverter.export(owner));
    boolean faceless = isFaceless();
    if (faceless) consumer.accept("Faceless", PropertyConverter.export(faceless));
    int sourceTextLength = getSourceTextLength();
    // A source text length of 0 is not written, but any nonzero length, even a negative one, is.
    if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    boolean invalid = isInvalid();
    if (invalid) consumer.accept("Invalid", PropertyConverter.export(invalid));
    long stateNumber = getStateNumber();
    // A state number of 0 is skipped like the other zero numbers.
    if (stateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    @Nullable PgVolatilityKind volatilityKind = getVolatilityKind();
    if (volatilityKind != null) consumer.accept("VolatilityKind", PropertyConverter.export(volatilityKind));
    @Nullable String argumentsDefinition = getArgumentsDefinition();
    if (argumentsDefinition != null) consumer.accept("ArgumentsDefinition", PropertyConverter.export(argumentsDefinition));
    @Nullable String resultsDefinition = getResultsDefinition();
    if (resultsDefinition != null) consumer.accept("ResultsDefinition", PropertyConverter.export(resultsDefinition));
    @Nullable String languageName = getLanguageName();
    if (languageName != null) consumer.accept("LanguageName", PropertyConverter.export(languageName));
    List<String> configurationParameters = getConfigurationParameters();
    // Configuration parameters use the list-of-strings converter and are skipped when the list is
    // empty.
    if (!configurationParameters.isEmpty()) consumer.accept("ConfigurationParameters", PropertyConverter.exportListOfString(configurationParameters));
    @Nullable DasRoutine.Kind routineKind = getRoutineKind();
    // Kind.NONE counts as unset, so the default writes nothing for RoutineKind; a routine that
    // overrides getRoutineKind with any other kind gets that kind exported.
    if (routineKind != null && routineKind != DasRoutine.Kind.NONE) consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
    boolean returnsSet = isReturnsSet();
    if (returnsSet) consumer.accept("ReturnsSet", PropertyConverter.export(returnsSet));
    boolean strict = isStrict();
    if (strict) consumer.accept("Strict", PropertyConverter.export(strict));
    boolean securityDefiner = isSecurityDefiner();
    if (securityDefiner) consumer.accept("SecurityDefiner", PropertyConverter.export(securityDefiner));
    boolean leakproof = isLeakproof();
    if (leakproof) consumer.accept("Leakproof", PropertyConverter.export(leakproof));
    float cost = getCost();
    // The float comparison treats both 0.0 and -0.0 as zero, so neither is written; a cost of
    // 100.0 would produce a Cost entry as the last property.
    if (cost != 0) consumer.accept("Cost", PropertyConverter.export(cost));
  }

  /**
   * When adding a property, keep this list aligned with the keys used in exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList(
      "ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment",
      "Owner", "Faceless", "SourceTextLength", "Errors", "Invalid", "StateNumber", "VolatilityKind", "ArgumentsDefinition",
      "ResultsDefinition", "LanguageName", "ConfigurationParameters", "RoutineKind", "ReturnsSet", "Strict", "SecurityDefiner",
      "Leakproof", "Cost"
    );
  }
}
