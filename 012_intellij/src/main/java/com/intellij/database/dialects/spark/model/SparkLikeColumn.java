/*
 * Gives column-like Spark objects fallback values: kind COLUMN, position 0, no comment and
 * ModelConsts.NO_DATA_TYPE, which implementers override when they hold real data.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseLikeColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkLikeColumn extends HiveBaseLikeColumn {
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  /**
   * Position 0 is the same as the Position default that SparkMetaModel registers for table
   * columns, view columns and arguments.
   */
  @Override
  default short getPosition() {
    return 0;
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @NotNull
  @Override
  default DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }
}
