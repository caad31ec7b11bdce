package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/**
 * A changeable key; both setters ignore their value unless an implementation overrides them.
 */
public interface BasicModKey extends BasicKey, BasicModConstraint {
  default void setPrimary(boolean primary) {}

  default void setUnderlyingIndexName(@Nullable String underlyingIndexName) {}
}
