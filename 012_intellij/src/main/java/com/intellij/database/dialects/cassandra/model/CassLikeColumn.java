package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeColumn kinds share.
 */
public interface CassLikeColumn extends BasicTableOrViewColumn, BasicArrangedElement, BasicNamedElement {
  /**
   * CassMatViewColumn and CassDefTypeAttribute repeat these defaults, and their export checks
   * compare against the same values.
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
