package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.SequenceIdentity;

import org.jetbrains.annotations.Nullable;

/**
 * What the StoredColumn kinds share.
 */
public interface MsStoredColumn extends MsLikeColumn {
  @Nullable String getDefaultConstraintName();

  boolean isHidden();

  @Nullable SequenceIdentity getSequenceIdentity();
}
