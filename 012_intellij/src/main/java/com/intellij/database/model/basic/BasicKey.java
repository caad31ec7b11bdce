package com.intellij.database.model.basic;

import com.intellij.database.model.DasTableKey;

import org.jetbrains.annotations.Nullable;

public interface BasicKey extends BasicConstraint, DasTableKey {
  @Override
  default boolean isPrimary() {
    return false;
  }

  /**
   * The name of the index that holds the key, or null.
   */
  default @Nullable String getUnderlyingIndexName() {
    return null;
  }
}
