package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface PgGPlumBaseModel extends PgBaseModel {
  /**
   * Narrows the root to PgGPlumBaseRoot.
   */
  @Override
  @NotNull PgGPlumBaseRoot getRoot();
}
