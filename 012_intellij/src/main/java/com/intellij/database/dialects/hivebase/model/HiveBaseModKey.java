package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicModKey;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModKey kinds share.
 */
public interface HiveBaseModKey extends HiveBaseKey, HiveBaseModConstraint, BasicModKey {
  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  /**
   * Marks or unmarks the key as primary; the column and comment setters above redeclare those of
   * HiveBaseModConstraint.
   */
  void setPrimary(boolean primary);
}
