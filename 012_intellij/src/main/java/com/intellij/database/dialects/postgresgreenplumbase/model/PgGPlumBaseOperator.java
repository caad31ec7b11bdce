/*
 * Gives an operator fixed default answers. Its kind is always OPERATOR, and its schema is the
 * nullable parent. Comment, owner, routine name and parent family default to null. Faceless is
 * false, the state number is 0, and the operator kind is UNKNOWN. The three type slots default to
 * NO_DATA_TYPE. Implementers override only what they actually load.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner;
import com.intellij.database.dialects.postgresbase.model.PgBaseOperator;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseOperator extends PgBaseOperator, PgBaseObjectWithOwner {
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.OPERATOR;
  }

  @Nullable
  @Override
  default PgGPlumBaseSchema getSchema() {
    return getParent();
  }

  @Nullable
  @Override
  PgGPlumBaseSchema getParent();

  /**
   * Null means the operator is not reached through a family of its parent; callers must handle
   * that.
   */
  @Nullable
  @Override
  default NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseOperator> getParentFamily() {
    return null;
  }


  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @Nullable
  @Override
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


  @NotNull
  @Override
  default PgOperatorKind getOperatorKind() {
    return PgOperatorKind.UNKNOWN;
  }

  @Nullable
  @Override
  default String getCallRoutineName() {
    return null;
  }

  /**
   * The left, right and result types all use the NO_DATA_TYPE constant, so callers never get null
   * for a type.
   */
  @NotNull
  @Override
  default DataType getLeftType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @NotNull
  @Override
  default DataType getRightType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @NotNull
  @Override
  default DataType getResultType() {
    return ModelConsts.NO_DATA_TYPE;
  }
}
