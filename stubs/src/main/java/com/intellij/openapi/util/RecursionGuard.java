// Stand-in for the host IDE's platform: a named guard against endless recursion of computations (see RecursionManager).
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecursionGuard {
  private final String myId;

  RecursionGuard(@NotNull String id) { myId = id; }

  /** The computation's result, or null when the key is already being computed on this thread. */
  @Nullable
  public <T> T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Computable<T> computation) {
    return RecursionManager.doPreventingRecursion(new Pair<>(myId, key), memoize, computation);
  }
}
