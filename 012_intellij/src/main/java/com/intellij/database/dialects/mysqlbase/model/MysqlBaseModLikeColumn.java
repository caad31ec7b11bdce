/*
 * Common mutable column contract extended by the table column type, with setters for position,
 * comment, data type, nullability and default expression.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModLikeColumn extends MysqlBaseLikeColumn, BasicModTableOrViewColumn, BasicModArrangedElement, BasicModNamedElement {
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * A view's column has no ON UPDATE expression: only a table's column keeps it.
   */
  default void setOnUpdate(@Nullable String onUpdate) {}

  /**
   * An empty default, so a call on a type that does not override it is silently ignored; the table
   * column declares it abstract again.
   */
  default void setSequenceIdentity(@Nullable com.intellij.database.model.SequenceIdentity sequenceIdentity) {}
}
