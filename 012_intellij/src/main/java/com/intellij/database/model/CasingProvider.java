package com.intellij.database.model;

import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells how identifiers of objects of a kind are cased (in the given context object).
 */
public interface CasingProvider {
  /**
   * The context may be null; a casing must be returned anyway.
   */
  @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context);
}
