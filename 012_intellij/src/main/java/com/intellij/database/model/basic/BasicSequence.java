package com.intellij.database.model.basic;

import com.intellij.database.model.SequenceIdentity;

import org.jetbrains.annotations.Nullable;

public interface BasicSequence extends BasicMajorObject {
  /**
   * Null unless an implementation stores a sequence identity.
   */
  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }
}
