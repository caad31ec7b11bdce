// Stand-in for the host IDE's platform: helpers of promises (the file-level functions of the host's promise library).
package org.jetbrains.concurrency;

import java.util.function.Supplier;

public final class AsyncPromiseKt {
  private AsyncPromiseKt() { }

  /** The task's result; a throwable of the task rejects the promise instead (the result is then null). */
  public static <T> T catchError(AsyncPromise<?> promise, Supplier<T> task) {
    try {
      return task.get();
    }
    catch (Throwable e) {
      promise.setError(e);
      return null;
    }
  }
}
