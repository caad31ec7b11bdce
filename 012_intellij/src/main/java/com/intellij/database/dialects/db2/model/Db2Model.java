package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface Db2Model extends BasicModel {
  /**
   * Narrowed so DB2 callers get a Db2Root without casting.
   */
  @Override
  @NotNull Db2Root getRoot();
}
