package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicArgument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Argument kinds share.
 */
public interface ExaArgument extends BasicArgument {
  default @NotNull DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return NO_DATA_TYPE;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default short getPosition() {
    return (short)0;
  }
}
