package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.basic.BasicSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the SourceAware kinds share.
 */
public interface ExaSourceAware extends BasicSourceAware {
  default @Nullable String getComment() {
    return null;
  }

  default long getObjectId() {
    // Long.MIN_VALUE stands for "no object id", and exporters skip it.
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }
}
