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

  /** The promise of the promise the function makes of the result. */
  default <R> Promise<R> thenAsync(java.util.function.Function<? super T, ? extends Promise<R>> function) {
    AsyncPromise<R> promise = new AsyncPromise<>();
    onSuccess(result -> {
      try {
        function.apply(result).onSuccess(promise::setResult).onError(promise::setError);
      }
      catch (Throwable e) {
        promise.setError(e);
      }
    });
    onError(promise::setError);
    return promise;
  }

  /** Runs the handler once the promise is settled, with the result (null when rejected). */
  default Promise<T> onProcessed(Consumer<? super T> handler) {
    onSuccess(handler);
    onError(error -> handler.accept(null));
    return this;
  }

  default boolean isSucceeded() { return getState() == State.SUCCEEDED; }

  /** The promise of what the function makes of the result. */
  default <R> Promise<R> then(java.util.function.Function<? super T, ? extends R> function) {
    AsyncPromise<R> promise = new AsyncPromise<>();
    onSuccess(result -> promise.setResult(function.apply(result)));
    onError(promise::setError);
    return promise;
  }

  /** Settles the child promise as this one settles, with the same result or error. */
  default Promise<T> processed(AsyncPromise<? super T> child) {
    onSuccess(result -> child.setResult(result));
    onError(error -> child.setError(error));
    return this;
  }
}
