package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModConstraint2 kinds share.
 */
public interface SqliteModConstraint2 extends SqliteConstraint2, SqliteModConstraint {
  /**
   * Redeclares the SqliteModConstraint setters with identical signatures, so one implementation
   * satisfies both interfaces.
   */
  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setOnConflict(@Nullable SqliteOnConflictAlgorithm onConflict);
}
