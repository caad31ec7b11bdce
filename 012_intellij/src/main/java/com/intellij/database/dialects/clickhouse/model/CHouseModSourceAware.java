package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface CHouseModSourceAware extends CHouseSourceAware, BasicModSourceAware {
  void setComment(@Nullable String comment);

  /**
   * 0 is the default and is not exported by the source-aware exporters.
   */
  void setSourceTextLength(int sourceTextLength);
}
