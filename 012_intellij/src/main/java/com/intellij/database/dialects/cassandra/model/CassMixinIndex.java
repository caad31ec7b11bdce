package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicIndex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the MixinIndex kinds share.
 */
public interface CassMixinIndex extends BasicIndex {
  default @Nullable String getClassName() {
    return null;
  }

  default @NotNull List<Integer> getColumns() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCustom() {
    return false;
  }

  default @Nullable String getOptions() {
    return null;
  }
}
