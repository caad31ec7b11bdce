package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface OraModel extends BasicModel {
  /**
   * Narrows the root to OraRoot for every Oracle model.
   */
  @Override
  @NotNull OraRoot getRoot();
}
