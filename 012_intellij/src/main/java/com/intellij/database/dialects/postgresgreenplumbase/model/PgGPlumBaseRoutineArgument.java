/*
 * Describes a routine argument as a leaf whose parent is a routine. getRoutine and getMajorObject
 * both resolve to getParent, and the schema is taken from that routine when one exists. The
 * defaults are position 0, direction IN, NO_DATA_TYPE, and a null comment and default expression.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseRoutineArgument extends PgGPlumBaseArgument, BasicLeaf {

  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  @Nullable
  @Override
  default PgGPlumBaseRoutine getRoutine() {
    return getParent();
  }

  @Nullable
  @Override
  PgGPlumBaseRoutine getParent();

  /**
   * This is a chain of getMajorObject to getRoutine to getParent, so all three return the same
   * nullable routine.
   */
  @Nullable
  default PgGPlumBaseRoutine getMajorObject() {
    return getRoutine();
  }

  @Nullable
  @Override
  default PositioningNamingFamily<@NotNull ? extends PgGPlumBaseRoutineArgument> getParentFamily() {
    return null;
  }

  /**
   * This is null-safe: an argument with no routine yields a null schema instead of throwing. With
   * a routine present, it returns that routine's getSchema, which may itself be null.
   */
  @Nullable
  @Override
  default PgGPlumBaseSchema getSchema() {
    PgGPlumBaseRoutine r = getRoutine();
    return r != null ? r.getSchema() : null;
  }


  /**
   * Position 0 is the default for every argument, so implementations must override it to
   * distinguish arguments by order.
   */
  @Override
  default short getPosition() {
    return 0;
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @NotNull
  @Override
  default DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  @NotNull
  @Override
  default DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Nullable
  @Override
  default String getDefaultExpression() {
    return null;
  }
}
