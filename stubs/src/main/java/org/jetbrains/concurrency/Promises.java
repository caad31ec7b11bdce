// Stand-in for the host IDE's platform: promises made already settled.
package org.jetbrains.concurrency;

public final class Promises {
  private Promises() { }

  public static <T> Promise<T> resolvedPromise(T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  public static <T> Promise<T> resolvedPromise() { return resolvedPromise(null); }

  public static Promise<?> nullPromise() { return resolvedPromise(null); }

  /** An error with the message; log: whether it is worth logging (an expected failure is not). */
  public static RuntimeException createError(String error, boolean log) { return new MessageError(error, log); }

  public static RuntimeException createError(String error) { return createError(error, false); }

  public static final class MessageError extends RuntimeException {
    public final boolean log;

    public MessageError(String message, boolean log) {
      super(message, null, false, log);
      this.log = log;
    }
  }

  public static <T> Promise<T> rejectedPromise(Throwable error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  public static <T> Promise<T> rejectedPromise(String error) {
    // A plain RuntimeException here, not the error createError makes on the platform.
    return rejectedPromise(new RuntimeException(error));
  }
}
