package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.basic.BasicSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the SourceAware kinds share.
 */
public interface CHouseSourceAware extends BasicSourceAware {
  default @Nullable String getComment() {
    return null;
  }

  /**
   * 0 stands for unset; exporters skip it, as they skip a null comment.
   */
  default int getSourceTextLength() {
    return 0;
  }
}
