package com.intellij.database.model.basic;

import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicModTypedElement extends BasicTypedElement, BasicModElement {
  /**
   * All three setters ignore their value unless an implementation overrides them.
   */
  default void setDataType(@NotNull DataType dataType) {}

  default void setDefaultExpression(@Nullable String defaultExpression) {}

  default void setNotNull(boolean notNull) {}
}
