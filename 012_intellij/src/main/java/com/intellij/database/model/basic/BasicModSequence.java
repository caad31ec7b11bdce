package com.intellij.database.model.basic;

import com.intellij.database.model.SequenceIdentity;

import org.jetbrains.annotations.Nullable;

public interface BasicModSequence extends BasicSequence, BasicModElement {
  /**
   * Ignored by default, so getSequenceIdentity stays null unless both methods are overridden.
   */
  default void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {}
}
