package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModTableOrViewColumn kinds share.
 */
public interface MsModTableOrViewColumn extends MsTableOrViewColumn, MsModLikeColumn, BasicModTableOrViewColumn, BasicModNamedElement {
  void setComment(@Nullable String comment);

  void setDataType(@NotNull DataType dataType);

  void setNotNull(boolean notNull);

  /**
   * Position is a short. MsTableColumn treats 0 as unset and does not export it.
   */
  void setPosition(short position);
}
