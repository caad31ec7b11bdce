package com.intellij.database.model.basic;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Told after a change of a model: the elements made, changed and dropped by it.
 */
@FunctionalInterface
public interface BasicModelListener {
  /**
   * The three collections are never null, though any of them may be empty.
   */
  void modelChanged(@NotNull Collection<? extends BasicElement> created,
                    @NotNull Collection<? extends BasicElement> modified,
                    @NotNull Collection<? extends BasicElement> removed);
}
