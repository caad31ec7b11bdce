package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers of the deployment UI.
 */
public final class Util {
  private Util() {
  }

  /** Runs the computation on a pooled thread and waits for it at most the time given; a longer one is cancelled. */
  public static <T> T runWithTimeout(long msTimeout, @NotNull ThrowableComputable<T, ? extends RuntimeException> computable)
    throws TimeoutException {
    Ref<T> result = new Ref<>();
    // The Ref carries the result out of the lambda. It is read only after get returned normally,
    // that is, after the task finished.
    Future<?> future = ApplicationManager.getApplication().executeOnPooledThread(() -> result.set(computable.compute()));
    try {
      future.get(msTimeout, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      // The interrupt flag is restored, and the wait is reported as a timeout.
      throw new TimeoutException(e.getMessage());
    }
    catch (ExecutionException e) {
      // Runtime exceptions are rethrown as they are. Anything else, such as an Error, is wrapped
      // in IllegalStateException.
      throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new IllegalStateException(e.getCause());
    }
    catch (TimeoutException e) {
      // cancel(true) interrupts the worker. A computation that ignores interrupts keeps running
      // after this throws.
      future.cancel(true);
      throw e;
    }
    return result.get();
  }
}
