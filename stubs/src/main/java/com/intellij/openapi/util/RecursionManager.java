// Stand-in for the host IDE's platform: runs a computation unless the same key is already being computed on this thread
// (then it gives null instead of recursing endlessly).
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public final class RecursionManager {
  private static final ThreadLocal<Set<Object>> IN_PROGRESS = ThreadLocal.withInitial(HashSet::new);

  private RecursionManager() { }

  /** A guard whose keys are apart from other guards' keys. */
  public static RecursionGuard createGuard(@NotNull String id) { return new RecursionGuard(id); }

  /** The computation's result, or null when key is already in progress on this thread (memoize is not used here). */
  @Nullable
  public static <T> T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Computable<T> computation) {
    Set<Object> inProgress = IN_PROGRESS.get();
    if (!inProgress.add(key)) return null;
    try {
      return computation.compute();
    }
    finally {
      inProgress.remove(key);
    }
  }
}
