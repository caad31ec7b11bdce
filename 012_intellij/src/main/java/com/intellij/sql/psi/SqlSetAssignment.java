package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * target = value.
 */
public interface SqlSetAssignment extends SqlClause {
  /**
   * The target is never null; only the value may be missing.
   */
  @NotNull SqlElement getLValue();

  @Nullable SqlElement getRValue();
}
