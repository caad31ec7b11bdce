package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface DerbyModel extends BasicModel {
  /**
   * Narrows the root to DerbyRoot.
   */
  @Override
  @NotNull DerbyRoot getRoot();
}
