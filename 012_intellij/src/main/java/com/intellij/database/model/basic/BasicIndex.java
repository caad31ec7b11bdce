package com.intellij.database.model.basic;

import com.intellij.database.model.DasIndex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface BasicIndex extends BasicColumniation, DasIndex {
  @Override
  default boolean isUnique() {
    return false;
  }

  /**
   * The names of the columns sorted descending.
   */
  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }
}
