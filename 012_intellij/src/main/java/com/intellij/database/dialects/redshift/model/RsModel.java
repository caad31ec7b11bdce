package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the Model kinds share.
 */
public interface RsModel extends PgBaseModel {
  /**
   * Narrows the root to RsRoot, so dialect code needs no cast.
   */
  @Override
  @NotNull RsRoot getRoot();
}
