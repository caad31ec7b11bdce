package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface SqliteModel extends BasicModel {
  /**
   * Narrows the root type, so callers need no cast.
   */
  @Override
  @NotNull SqliteRoot getRoot();
}
