/*
 * Read-only model of a Hive key constraint with kind KEY. It defaults to no comment, no columns
 * and a non-primary flag.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicKey;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseKey extends HiveBaseConstraint,
                                     BasicKey {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default boolean isPrimary() {
    // Every key that keeps this default reports false, whatever its columns.
    return false;
  }
}
