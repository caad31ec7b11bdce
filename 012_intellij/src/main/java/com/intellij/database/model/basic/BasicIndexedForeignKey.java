package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/**
 * A foreign key that the database backs with an index of its own.
 */
public interface BasicIndexedForeignKey extends BasicForeignKey {
  /**
   * Null when no such index is known.
   */
  @Nullable BasicIndex getUnderlyingIndex();
}
