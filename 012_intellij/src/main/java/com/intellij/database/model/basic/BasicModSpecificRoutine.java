package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

public interface BasicModSpecificRoutine extends BasicSpecificRoutine, BasicModRoutine {
  /**
   * Ignored by default; getSpecificName stays null unless both methods are overridden.
   */
  default void setSpecificName(@Nullable String specificName) {}
}
