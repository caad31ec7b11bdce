package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/**
 * Changes a model, starting from its root.
 */
@FunctionalInterface
public interface ModelModifier<R> {
  void perform(@NotNull R root);
}
