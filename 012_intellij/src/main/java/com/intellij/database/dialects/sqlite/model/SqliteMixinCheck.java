package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the MixinCheck kinds share.
 */
public interface SqliteMixinCheck extends BasicCheck {
  /**
   * An empty list, not null, is the unset value, so callers can iterate without a null check.
   */
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  /**
   * Null means no ON CONFLICT algorithm is set.
   */
  default @Nullable SqliteOnConflictAlgorithm getOnConflict() {
    return null;
  }

  default @Nullable String getPredicate() {
    return null;
  }
}
