package com.intellij.database.dialects.postgresgreenplumbase.model;

import org.jetbrains.annotations.Nullable;

/**
 * What the LocalTableColumn kinds share.
 */
public interface PgGPlumBaseLocalTableColumn extends PgGPlumBaseTableColumn {
  @Override
  @Nullable PgGPlumBaseLocalTable getParent();

  default @Nullable PgGPlumBaseLocalTable getLocalTable() {
    return getParent();
  }

  default @Nullable String getBelongingSequenceName() {
    return null;
  }

  /**
   * The name of the sequence the column takes its values from (a serial column), or null.
   */
  default @Nullable String getSequenceName() {
    return getBelongingSequenceName();
  }

  /**
   * The sequence of the column's schema that the column takes its values from, or null.
   */
  default @Nullable PgGPlumBaseSequence getSequence() {
    String name = getSequenceName();
    PgGPlumBaseSchema schema = getSchema() instanceof PgGPlumBaseSchema ? getSchema() : null;
    return name == null || schema == null ? null : schema.getSequences().get(name);
  }
}
