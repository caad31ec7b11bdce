/*
 * Describes an aggregate function in the Redshift model as an interface whose default methods fill
 * in most of its state. The parent is a schema, the only child family holds its arguments, and
 * comment, transition, final function, state number and initial value default to null, zero or the
 * empty data type marker. exportProperties walks the properties in the same order that
 * getPropertyNames lists them. It emits each one only when it differs from its default or empty
 * marker.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseAggregate;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RsAggregate extends PgBaseAggregate {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.AGGREGATE;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    // The schema is the parent itself, so both are null together.
    return getParent();
  }

  @Override
  @Nullable RsSchema getParent();

  @Override
  default @Nullable
  NamingIdentifyingFamily<? extends @NotNull RsAggregate> getParentFamily() {
      // Returns null: the aggregate reports no family in its parent that holds it.
      return null;
    }

  @Override
  @NotNull PositioningNamingFamily<? extends @NotNull RsAggregateArgument> getArguments();

  @Override
  default @NotNull
  List<ObjectKind> getFamilyKinds() {
      // Kept in step with getFamilies: the single kind here matches the single arguments family
      // returned below.
      return Collections.singletonList(ObjectKind.ARGUMENT);
    }

  @Override
  default @NotNull
  List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
      return Collections.singletonList(getArguments());
    }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0L;
  }

  @Override
  default @Nullable String getTransition() {
    return null;
  }

  @Override
  default long getTransitionId() {
    return 0L;
  }

  @Override
  default @Nullable String getFinal() {
    return null;
  }

  @Override
  default long getFinalId() {
    return 0L;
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
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE marks an unset object id and is skipped.
    long id = getObjectId();
    if (id != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(id));
    }
    String name = getName();
    // Compared by reference against the NO_NAME marker, so only that exact instance counts as
    // unnamed.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    // Boolean flags are written only when true, so a missing key means false.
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
    long stateNumber = getStateNumber();
    // Numeric properties use zero as their default and are skipped when zero; for example a state
    // number of 0 exports nothing, while 5 exports StateNumber.
    if (stateNumber != 0L) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    String transition = getTransition();
    if (transition != null) {
      consumer.accept("Transition", PropertyConverter.export(transition));
    }
    long transitionId = getTransitionId();
    if (transitionId != 0L) {
      consumer.accept("TransitionId", PropertyConverter.export(transitionId));
    }
    String anFinal = getFinal();
    if (anFinal != null) {
      consumer.accept("Final", PropertyConverter.export(anFinal));
    }
    long finalId = getFinalId();
    if (finalId != 0L) {
      consumer.accept("FinalId", PropertyConverter.export(finalId));
    }
    DataType transitionDataType = getTransitionDataType();
    // The NO_DATA_TYPE marker counts as unset, just like null, so the default transition type is
    // never written.
    if (transitionDataType != null && transitionDataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("TransitionDataType", PropertyConverter.export(transitionDataType));
    }
    String initialValue = getInitialValue();
    if (initialValue != null) {
      consumer.accept("InitialValue", PropertyConverter.export(initialValue));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists the same thirteen keys, in the same order, that exportProperties can emit;
    // Arrays.asList gives a fixed-size list built anew on each call.
    List<String> propertyNames = Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted",
                                               "Comment", "StateNumber", "Transition", "TransitionId", "Final", "FinalId",
                                               "TransitionDataType", "InitialValue");
    return propertyNames;
  }
}
