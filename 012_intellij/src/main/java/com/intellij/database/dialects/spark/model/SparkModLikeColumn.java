/*
 * Declares setters for a modifiable Spark column-like element: its position as a short, a nullable
 * comment, and a data type that must not be null.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModLikeColumn;
import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkModLikeColumn extends SparkLikeColumn, HiveBaseModLikeColumn {


  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String value);

  @Override
  void setDataType(@NotNull DataType value);
}
