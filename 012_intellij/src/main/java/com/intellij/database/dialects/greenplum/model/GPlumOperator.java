/*
 * Describes a Greenplum operator whose parent is a schema and whose property getters default to
 * empty values: null strings, false, zero, UNKNOWN and NO_DATA_TYPE. exportProperties reads the
 * properties in a fixed order and passes each one to a NameValueConsumer as a string made by
 * PropertyConverter. It skips any value still equal to its default, so the output lists only the
 * values that differ from the defaults. getPropertyNames returns the same fourteen keys in the
 * same order.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseOperator;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumOperator extends PgGPlumBaseOperator {


  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.OPERATOR;
  }

  @Override
  @Nullable
  default GPlumSchema getSchema() {
    // The schema is the parent itself, so both are null together when the operator has no parent.
    return getParent();
  }

  @Override
  @Nullable
  GPlumSchema getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends GPlumOperator> getParentFamily() {
    // No parent family is reported, so callers asking for one get null.
    return null;
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  @Nullable
  default String getOwner() {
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
  @NotNull
  default PgOperatorKind getOperatorKind() {
    return PgOperatorKind.UNKNOWN;
  }

  @Override
  @Nullable
  default String getCallRoutineName() {
    return null;
  }

  @Override
  @NotNull
  default DataType getLeftType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  @NotNull
  default DataType getRightType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  @NotNull
  default DataType getResultType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE is treated as unset and skipped, while any other id, including 0, is written.
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name = getName();
    // The name is compared by identity with the shared NO_NAME constant, so only that exact
    // placeholder object is left out.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    // Boolean flags are written only when true, so a false flag produces no entry at all.
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    String owner = getOwner();
    if (owner != null) consumer.accept("Owner", PropertyConverter.export(owner));
    boolean faceless = isFaceless();
    if (faceless) consumer.accept("Faceless", PropertyConverter.export(faceless));
    long stateNumber = getStateNumber();
    // A state number of 0 is the default and is skipped; any other value, negative ones included,
    // is written.
    if (stateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    PgOperatorKind operatorKind = getOperatorKind();
    // The null check covers an implementation that returns null despite the annotation, and
    // UNKNOWN, the default, is left out as well.
    if (operatorKind != null && operatorKind != PgOperatorKind.UNKNOWN)
      consumer.accept("OperatorKind", PropertyConverter.export(operatorKind));
    String callRoutineName = getCallRoutineName();
    if (callRoutineName != null) consumer.accept("CallRoutineName", PropertyConverter.export(callRoutineName));
    DataType leftType = getLeftType();
    // Each type equal to NO_DATA_TYPE is skipped, so with the defaults above an operator that has
    // only a name set exports just ObjectId, if set, and Name.
    if (leftType != null && leftType != ModelConsts.NO_DATA_TYPE) consumer.accept("LeftType", PropertyConverter.export(leftType));
    DataType rightType = getRightType();
    if (rightType != null && rightType != ModelConsts.NO_DATA_TYPE) consumer.accept("RightType", PropertyConverter.export(rightType));
    DataType resultType = getResultType();
    if (resultType != null && resultType != ModelConsts.NO_DATA_TYPE) consumer.accept("ResultType", PropertyConverter.export(resultType));
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Matches the fourteen keys exportProperties can emit, listed in the same order.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Owner", "Faceless", "StateNumber", "OperatorKind", "CallRoutineName", "LeftType", "RightType", "ResultType");
  }
}
