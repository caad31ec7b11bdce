package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface ExaModSourceAware extends ExaSourceAware, BasicModSourceAware {
  void setComment(@Nullable String comment);

  void setObjectId(long objectId);

  /**
   * 0 is the default length and is not exported.
   */
  void setSourceTextLength(int sourceTextLength);
}
