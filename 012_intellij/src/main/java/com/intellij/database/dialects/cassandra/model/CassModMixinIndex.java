package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModIndex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModMixinIndex kinds share.
 */
public interface CassModMixinIndex extends CassMixinIndex, BasicModIndex {
  void setClassName(@Nullable String className);

  void setColumns(@NotNull List<Integer> columns);

  void setComment(@Nullable String comment);

  void setCustom(boolean custom);

  void setOptions(@Nullable String options);
}
