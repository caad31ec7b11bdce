/*
 * Adds setters for a Greenplum column-like element's position, comment, data type, not-null flag
 * and state number; the position is a short and the data type must not be null.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeColumn;
import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModLikeColumn extends GPlumLikeColumn, PgGPlumBaseModLikeColumn {
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  void setStateNumber(long stateNumber);
}
