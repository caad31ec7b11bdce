package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModKey;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModMixinKey kinds share.
 */
public interface CassModMixinKey extends CassMixinKey, BasicModKey {
  void setColumns(@NotNull List<Integer> columns);

  void setComment(@Nullable String comment);
}
