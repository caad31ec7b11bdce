package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface MsModel extends BasicModel {
  /**
   * Narrows the root to MsRoot, so callers need no cast.
   */
  @Override
  @NotNull MsRoot getRoot();
}
