// Stand-in for the host IDE's platform: runs code under the read lock (this host has one thread that changes the tree, so it just runs it).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class ReadAction {
  private ReadAction() { }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E { return action.compute(); }

  public static <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E { action.run(); }
}
