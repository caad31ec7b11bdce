package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModArgument kinds share.
 */
public interface ExaModArgument extends ExaArgument, BasicModArgument, BasicModNamedElement {
  /**
   * These setters pair with the argument getters. Values equal to the getter defaults, such as
   * Direction.IN or position 0, are left out on export.
   */
  void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  void setComment(@Nullable String comment);

  void setDataType(@NotNull DataType dataType);

  void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Position is a short, so it cannot hold a value above 32767.
   */
  void setPosition(short position);
}
