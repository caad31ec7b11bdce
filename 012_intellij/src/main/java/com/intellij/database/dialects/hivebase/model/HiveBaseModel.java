package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface HiveBaseModel extends BasicModel {
  /**
   * Narrows the root to the Hive-base kind, so its schemas are typed as HiveBaseSchema.
   */
  @Override
  @NotNull HiveBaseRoot getRoot();
}
