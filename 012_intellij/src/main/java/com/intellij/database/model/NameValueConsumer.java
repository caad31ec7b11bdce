package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the properties of an element as names and values.
 */
@FunctionalInterface
public interface NameValueConsumer<V> {
  /**
   * Only the name is required; the value may be null.
   */
  void accept(@NotNull String name, V value);
}
