/*
 * Adds settable position, comment and data type to a Hive column-like element, combining the Hive
 * and HiveBase views without any default logic of its own.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModLikeColumn;
import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveModLikeColumn extends HiveLikeColumn, HiveBaseModLikeColumn {
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);
}
