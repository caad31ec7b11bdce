/*
 * Models a routine argument as a named, ordered leaf whose owning routine comes from getParent,
 * which implementers must supply. getRoutine and getMajorObject both forward to that parent, and
 * getSchema goes one step further to the routine's schema. Every other default reports a fixed
 * fallback: kind ARGUMENT, position 0, direction IN, no data type, and null for parent family,
 * comment and default expression.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArgument;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseArgument extends BasicArgument, BasicArrangedElement, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  @Override
  default @Nullable MysqlBaseRoutine getRoutine() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseRoutine getParent();

  default @Nullable MysqlBaseRoutine getMajorObject() {
    return getRoutine();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends MysqlBaseArgument> getParentFamily() {
    return null;
  }

  /**
   * Yields null when there is no routine, otherwise whatever the routine reports, so the result
   * can still be null.
   */
  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    final var routine = this.getRoutine();
    return routine != null ? routine.getSchema() : null;
  }

  @Override
  default short getPosition() {
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }
}
