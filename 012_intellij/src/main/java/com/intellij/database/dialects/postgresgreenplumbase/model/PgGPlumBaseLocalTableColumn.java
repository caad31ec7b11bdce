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
}
