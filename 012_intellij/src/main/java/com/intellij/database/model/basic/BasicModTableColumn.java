package com.intellij.database.model.basic;

import com.intellij.database.model.SequenceIdentity;

import org.jetbrains.annotations.Nullable;

public interface BasicModTableColumn extends BasicTableColumn, BasicModTableOrViewColumn {
  /**
   * Ignored by default. An override also changes isAutoInc, which tests this identity for null.
   */
  default void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {}
}
