/*
 * Adds to the argument model the setters for position, comment, direction, data type and default
 * expression. Direction and data type take non-null values, while comment and default expression
 * accept null.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModArgument extends VertArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setArgumentDirection(@NotNull DasArgument.Direction direction);

  /**
   * Callers pass NO_DATA_TYPE instead of null when the type is unknown.
   */
  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);
}
