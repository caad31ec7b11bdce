package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeColumn kinds share.
 */
public interface ExaLikeColumn extends BasicTableOrViewColumn, BasicArrangedElement, BasicNamedElement {
  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getDataType() {
    return NO_DATA_TYPE;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default boolean isDistKey() {
    return false;
  }

  default boolean isNotNull() {
    return false;
  }

  default short getPosition() {
    return (short)0;
  }

  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }
}
