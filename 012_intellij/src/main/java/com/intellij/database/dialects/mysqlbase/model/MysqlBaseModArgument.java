/*
 * Mutable view of an argument of a stored routine in the MySQL-family model, adding setters for
 * position, comment, direction, data type and default expression. The argument's routine is its
 * parent, and its schema is reached through that routine, so both defaults depend on getParent.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModArgument extends MysqlBaseArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  @Override
  default @NotNull MysqlBaseModRoutine getRoutine() {
    return getParent();
  }

  @Override
  @NotNull MysqlBaseModRoutine getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlBaseModArgument> getParentFamily();

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    return getRoutine().getSchema();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setArgumentDirection(DasArgument.@NotNull Direction argumentDirection);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);
}
