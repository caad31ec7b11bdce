/*
 * Narrows the root of a HiveBaseModel to SparkRoot, so callers of getRoot need no cast.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModel;

import org.jetbrains.annotations.NotNull;

public interface SparkModel extends HiveBaseModel {
  @Override
  @NotNull
  SparkRoot getRoot();
}
