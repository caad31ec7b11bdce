/*
 * Adds settable comment and column list to a Hive constraint; the varargs column setter wraps its
 * array with Arrays.asList and hands it to the List overload.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModConstraint;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveModConstraint extends HiveConstraint, HiveBaseModConstraint {
  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> elements);

  @Override
  default void setColNames(String... elements) {
    setColNames(Arrays.asList(elements));
  }
}
