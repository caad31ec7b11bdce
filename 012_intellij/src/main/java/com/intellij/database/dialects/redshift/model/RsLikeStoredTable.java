package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseLikeStoredTable;

import org.jetbrains.annotations.Nullable;

/**
 * What the LikeStoredTable kinds share.
 */
public interface RsLikeStoredTable extends PgBaseLikeStoredTable {
  /**
   * Narrows the inherited schema type to RsSchema; it may still be null.
   */
  @Override
  @Nullable RsSchema getSchema();
}
