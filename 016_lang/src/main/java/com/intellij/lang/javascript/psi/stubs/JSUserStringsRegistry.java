package com.intellij.lang.javascript.psi.stubs;

/**
 * Registry of the keys of user strings put into indexing data.
 */
public class JSUserStringsRegistry {
  /**
   * A concurrent set, so keys can be registered from several threads at once; registering a key
   * twice keeps one copy.
   */
  private final java.util.Set<String> myKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();

  /** Registers a key that indexing data may hold user strings under. */
  public void registerUserString(@org.jetbrains.annotations.NotNull String key) {
    myKeys.add(key);
  }
}
