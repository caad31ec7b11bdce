package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the SourceAware kinds share.
 */
public interface CassSourceAware extends BasicSourceAware {
  @NotNull PositioningNamingFamily<? extends CassArgument> getArguments();

  default boolean isCalledOnNullInput() {
    return false;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getLanguage() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }
}
