package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModLikeStoredTable;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModLikeStoredTable kinds share.
 */
public interface RsModLikeStoredTable extends RsLikeStoredTable, PgBaseModLikeStoredTable {
  /**
   * Narrows getSchema to a non-null modifiable RsModSchema for every kind sharing this interface.
   */
  @Override
  @NotNull RsModSchema getSchema();
}
