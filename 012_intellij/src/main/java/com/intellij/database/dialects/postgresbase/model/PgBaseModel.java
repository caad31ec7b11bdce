package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface PgBaseModel extends BasicModel {
  /**
   * Narrowed to the Postgres-family root, and never null.
   */
  @Override
  @NotNull PgBaseRoot getRoot();
}
