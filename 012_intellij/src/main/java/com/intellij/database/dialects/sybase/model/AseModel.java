package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface AseModel extends BasicModel {
  /**
   * Narrows the root to this dialect's AseRoot.
   */
  @Override
  @NotNull AseRoot getRoot();
}
