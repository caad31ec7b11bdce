/*
 * Models a Greenplum aggregate function as a child of a schema, with its arguments as its only
 * child family. The default methods supply a fixed value for each property: null for texts, 0 for
 * ids and counts, NO_DATA_TYPE for the transition type and NORMAL for the kind. exportProperties
 * skips exactly those values, so a property is written only when an implementation overrides its
 * getter with something else. getPropertyNames lists the same names in the order exportProperties
 * emits them.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseAggregate;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgAggregateKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see PgGPlumBaseAggregate
 */
public interface GPlumAggregate extends PgGPlumBaseAggregate {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.AGGREGATE;
  }

  @Override
  default @Nullable GPlumSchema getSchema() {
    // The schema is the parent itself, so the two getters can never disagree.
    return getParent();
  }

  @Override
  @Nullable
  GPlumSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull GPlumAggregate> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<? extends @NotNull GPlumAggregateArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Arguments are the only child family, so the kinds list and the families list each hold one
    // entry, ARGUMENT and getArguments(), in the same position.
    return Collections.singletonList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  /**
   * Every default from here down returns the value that exportProperties treats as unset, so a
   * plain implementation exports none of these properties.
   */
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
  default long getStateNumber() {
    return 0;
  }

  @Override
  default @Nullable String getTransition() {
    return null;
  }

  @Override
  default long getTransitionId() {
    return 0;
  }

  @Override
  default @Nullable String getFinal() {
    return null;
  }

  @Override
  default long getFinalId() {
    return 0;
  }

  @Override
  default @NotNull DataType getTransitionDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default @Nullable String getInitialValue() {
    return null;
  }

  @Override
  default long getSortOperatorId() {
    return 0;
  }

  @Override
  default @Nullable String getSortOperator() {
    return null;
  }

  @Override
  default @NotNull PgAggregateKind getAggregateKind() {
    // NORMAL counts as the unset kind, so only other aggregate kinds are exported.
    return PgAggregateKind.NORMAL;
  }

  @Override
  default int getDirectArgs() {
    return 0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE, not 0, marks a missing object id, so an id of 0 is still exported while
    // MIN_VALUE is dropped.
    final long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    final String name = getName();
    // The name is compared by identity with the NO_NAME constant, so only that exact object is
    // skipped, not every string with equal text.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    final boolean nameSurrogate;
    nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    final boolean nameScripted;
    nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    final boolean nameQuoted;
    nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    final String comment;
    comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    final String owner;
    owner = getOwner();
    if (owner != null) consumer.accept("Owner", PropertyConverter.export(owner));
    final boolean faceless;
    faceless = isFaceless();
    if (faceless) consumer.accept("Faceless", PropertyConverter.export(faceless));
    final long stateNumber;
    stateNumber = getStateNumber();
    if (stateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    final String transition;
    transition = getTransition();
    if (transition != null) consumer.accept("Transition", PropertyConverter.export(transition));
    final long transitionId;
    transitionId = getTransitionId();
    if (transitionId != 0) consumer.accept("TransitionId", PropertyConverter.export(transitionId));
    final String finalName;
    finalName = getFinal();
    if (finalName != null) consumer.accept("Final", PropertyConverter.export(finalName));
    final long finalId;
    finalId = getFinalId();
    if (finalId != 0) consumer.accept("FinalId", PropertyConverter.export(finalId));
    final DataType transitionDataType;
    transitionDataType = getTransitionDataType();
    // Both null and NO_DATA_TYPE count as no transition type, so neither writes an entry.
    if (transitionDataType != null && transitionDataType != ModelConsts.NO_DATA_TYPE) consumer.accept("TransitionDataType", PropertyConverter.export(transitionDataType));
    final String initialValue;
    initialValue = getInitialValue();
    if (initialValue != null) consumer.accept("InitialValue", PropertyConverter.export(initialValue));
    final long sortOperatorId;
    sortOperatorId = getSortOperatorId();
    if (sortOperatorId != 0) consumer.accept("SortOperatorId", PropertyConverter.export(sortOperatorId));
    final String sortOperator;
    sortOperator = getSortOperator();
    if (sortOperator != null) consumer.accept("SortOperator", PropertyConverter.export(sortOperator));
    final PgAggregateKind aggregateKind;
    aggregateKind = getAggregateKind();
    if (aggregateKind != null && aggregateKind != PgAggregateKind.NORMAL) consumer.accept("AggregateKind", PropertyConverter.export(aggregateKind));
    final int directArgs;
    directArgs = getDirectArgs();
    if (directArgs != 0) consumer.accept("DirectArgs", PropertyConverter.export(directArgs));
  }

  @Override
  default @NotNull List<@NotNull String> getPropertyNames() {
    // Keep this list in the same order and with the same names as the accept calls in
    // exportProperties.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Owner", "Faceless", "StateNumber",
                         "Transition", "TransitionId", "Final", "FinalId", "TransitionDataType", "InitialValue", "SortOperatorId",
                         "SortOperator", "AggregateKind", "DirectArgs");
  }
}
