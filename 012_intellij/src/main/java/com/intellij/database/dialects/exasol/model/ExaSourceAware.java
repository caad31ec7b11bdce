package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.properties.ExaScriptType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the SourceAware kinds share.
 */
public interface ExaSourceAware extends BasicSourceAware {
  default @Nullable String getComment() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  default @Nullable ExaScriptType getScriptType() {
    return null;
  }
}
