package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface CHouseModel extends BasicModel {
  /**
   * Narrows the return type so callers get the ClickHouse root without a cast.
   */
  @Override
  @NotNull CHouseRoot getRoot();
}
