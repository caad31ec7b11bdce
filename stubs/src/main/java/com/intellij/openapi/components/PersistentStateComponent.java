// Stand-in for the host IDE's platform: a component whose state the settings store reads and writes.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
