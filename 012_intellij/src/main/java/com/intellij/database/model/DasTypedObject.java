package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasTypedObject extends DasObject {
  @NotNull DataType getDataType();

  /**
   * False unless overridden, so objects without the constraint need not override it.
   */
  default boolean isNotNull() {
    return false;
  }

  /**
   * The default value expression, or null.
   */
  default @Nullable String getDefault() {
    return null;
  }
}
