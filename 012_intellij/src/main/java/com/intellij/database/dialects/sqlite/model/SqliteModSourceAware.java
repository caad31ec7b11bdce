package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface SqliteModSourceAware extends SqliteSourceAware, BasicModSourceAware {
  void setComment(@Nullable String comment);

  /**
   * Zero is the unset length, and exporters omit it.
   */
  void setSourceTextLength(int sourceTextLength);
}
