/*
 * Narrows the shared Hive constraint contract so that, unless an implementation overrides them,
 * constraints report no comment and an empty column-name list.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseConstraint;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveConstraint extends HiveBaseConstraint {
  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }
}
