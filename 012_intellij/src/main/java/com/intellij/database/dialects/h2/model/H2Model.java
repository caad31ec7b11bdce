package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface H2Model extends BasicModel {
  /**
   * Narrows the root so callers get an H2Root without a cast.
   */
  @Override
  @NotNull H2Root getRoot();
}
