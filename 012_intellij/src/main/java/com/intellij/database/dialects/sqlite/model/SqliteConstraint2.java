package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Constraint2 kinds share.
 */
public interface SqliteConstraint2 extends SqliteConstraint {
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  /**
   * Null means the constraint has no conflict clause. generateOnConflict needs a non-null
   * algorithm.
   */
  default @Nullable SqliteOnConflictAlgorithm getOnConflict() {
    return null;
  }
}
