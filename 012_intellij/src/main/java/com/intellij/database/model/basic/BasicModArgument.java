package com.intellij.database.model.basic;

import com.intellij.database.model.DasArgument;

import org.jetbrains.annotations.NotNull;

public interface BasicModArgument extends BasicArgument, BasicModTypedElement, BasicModArrangedElement {
  /**
   * The default drops the value, so the getter keeps returning IN.
   */
  default void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {}
}
