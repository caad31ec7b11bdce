package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Routine kinds share.
 */
public interface CassRoutine extends BasicRoutine {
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

  default @Nullable String getFinalFunc() {
    return null;
  }

  default @Nullable String getInitCond() {
    return null;
  }

  default @Nullable String getStateFunc() {
    return null;
  }

  default @NotNull DataType getStateType() {
    return ModelConsts.NO_DATA_TYPE;
  }
}
