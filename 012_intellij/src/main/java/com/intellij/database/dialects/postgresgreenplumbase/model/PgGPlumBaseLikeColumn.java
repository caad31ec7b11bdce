package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseLikeColumn;
import com.intellij.database.model.basic.BasicSchema;

import org.jetbrains.annotations.Nullable;

/**
 * What the LikeColumn kinds share.
 */
public interface PgGPlumBaseLikeColumn extends PgBaseLikeColumn {
  /**
   * Null when the column has no schema. The cast throws ClassCastException if that schema's
   * database is another kind.
   */
  @Override
  default @Nullable PgGPlumBaseDatabase getDatabase() {
    BasicSchema schema = getSchema();
    return schema == null ? null : (PgGPlumBaseDatabase)schema.getDatabase();
  }
}
