package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface GenericModel extends BasicModel {
  /**
   * Narrows the root to GenericRoot so callers need no cast.
   */
  @Override
  @NotNull GenericRoot getRoot();
}
