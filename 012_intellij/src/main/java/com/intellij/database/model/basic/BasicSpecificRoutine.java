package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/**
 * A routine with a specific name; the name is null unless an implementation stores one.
 */
public interface BasicSpecificRoutine extends BasicRoutine {
  /**
   * The name that tells this routine from its overloads.
   */
  default @Nullable String getSpecificName() {
    return null;
  }
}
