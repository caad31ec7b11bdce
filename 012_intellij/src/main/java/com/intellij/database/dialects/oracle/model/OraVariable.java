package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Variable kinds share.
 */
public interface OraVariable extends BasicNamedElement {
  /**
   * Defaults mean unset: null comment, NO_DATA_TYPE and position 0.
   */
  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default short getPosition() {
    return (short)0;
  }
}
