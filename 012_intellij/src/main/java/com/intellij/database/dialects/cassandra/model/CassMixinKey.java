package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicKey;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the MixinKey kinds share.
 */
public interface CassMixinKey extends BasicKey {
  default @NotNull List<Integer> getColumns() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }
}
