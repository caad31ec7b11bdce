package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface ExaModel extends BasicModel {
  /**
   * This narrows the root to ExaRoot, so callers get the Exasol root without a cast.
   */
  @Override
  @NotNull ExaRoot getRoot();
}
