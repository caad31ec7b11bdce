package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeColumn kinds share.
 */
public interface CassModLikeColumn extends CassLikeColumn, BasicModTableOrViewColumn, BasicModArrangedElement, BasicModNamedElement {
  void setComment(@Nullable String comment);

  /**
   * Must not be null. Pass NO_DATA_TYPE to clear the type; export then skips it.
   */
  void setDataType(@NotNull DataType dataType);

  /**
   * Zero means no position and is not exported.
   */
  void setPosition(short position);
}
