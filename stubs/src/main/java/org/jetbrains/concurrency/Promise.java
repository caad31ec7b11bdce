// Stand-in for the host IDE's platform: a result that comes later (or never, when rejected): callbacks run once it is there.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  enum State { PENDING, SUCCEEDED, REJECTED }

  /** Settled yet, and how (told by the handlers, which run at once on a settled promise). */
  default State getState() {
    State[] state = {State.PENDING};
    onSuccess(result -> state[0] = State.SUCCEEDED);
    onError(error -> state[0] = State.REJECTED);
    return state[0];
  }

  /** Waits (at most the timeout, in seconds) for the result; the error as an ExecutionException. */
  default T blockingGet(int timeoutSeconds) throws java.util.concurrent.TimeoutException, java.util.concurrent.ExecutionException {
    java.util.concurrent.CompletableFuture<T> future = new java.util.concurrent.CompletableFuture<>();
    onSuccess(future::complete);
    onError(future::completeExceptionally);
    try {
      return future.get(timeoutSeconds, java.util.concurrent.TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new java.util.concurrent.ExecutionException(e);
    }
  }

  /** The promise of what the function makes of the result. */
  default <R> Promise<R> then(java.util.function.Function<? super T, ? extends R> function) {
    AsyncPromise<R> promise = new AsyncPromise<>();
    onSuccess(result -> promise.setResult(function.apply(result)));
    onError(promise::setError);
    return promise;
  }
}
