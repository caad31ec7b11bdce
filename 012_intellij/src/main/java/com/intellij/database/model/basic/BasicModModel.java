package com.intellij.database.model.basic;

import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

/**
 * A model that can be changed.
 */
public interface BasicModModel extends BasicModel {
  /**
   * Runs the modifier on the root, which must be of the given class.
   */
  <R extends BasicModRoot> void modify(@NotNull Class<R> rootClass, @NotNull ModelModifier<? super R> modifier);

  /**
   * Runs the runnable as one session of writing source texts.
   */
  void writeSources(@NotNull Runnable runnable);
}
