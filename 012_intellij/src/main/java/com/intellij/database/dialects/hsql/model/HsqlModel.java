package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface HsqlModel extends BasicModel {
  /**
   * Narrows the root to the HSQL root type.
   */
  @Override
  @NotNull HsqlRoot getRoot();
}
