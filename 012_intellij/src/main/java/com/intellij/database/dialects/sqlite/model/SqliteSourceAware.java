package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the SourceAware kinds share.
 */
public interface SqliteSourceAware extends BasicSourceAware {
  default @Nullable String getComment() {
    return null;
  }

  default int getSourceTextLength() {
    return 0;
  }
}
