package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicArgument;
import com.intellij.database.model.basic.BasicNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Argument kinds share.
 */
public interface ExaArgument extends BasicArgument, BasicNamedElement {
  /**
   * These defaults stand for "not set": direction IN, NO_DATA_TYPE, position 0.
   */
  default @NotNull DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default short getPosition() {
    return (short)0;
  }
}
