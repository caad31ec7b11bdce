package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface CassModel extends BasicModel {
  /**
   * Narrows the root type, so callers get a CassRoot without a cast.
   */
  @Override
  @NotNull CassRoot getRoot();
}
