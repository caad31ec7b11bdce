// Stand-in for the host IDE's platform: a promise set by its maker: handlers added before run when it is set, those added after
// run at once.
package org.jetbrains.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AsyncPromise<T> implements Promise<T> {
  private final List<Consumer<? super T>> mySuccessHandlers = new ArrayList<>();
  private final List<Consumer<? super Throwable>> myErrorHandlers = new ArrayList<>();
  private boolean myDone;
  private T myResult;
  private Throwable myError;

  public synchronized void setResult(T result) {
    if (myDone) return;
    myDone = true;
    myResult = result;
    for (Consumer<? super T> handler : mySuccessHandlers) handler.accept(result);
  }

  public void setError(String message) {
    // A plain RuntimeException here; the platform's promise wraps the message with createError
    // instead.
    setError(new RuntimeException(message));
  }

  public synchronized void setError(Throwable error) {
    if (myDone) return;
    myDone = true;
    myError = error;
    for (Consumer<? super Throwable> handler : myErrorHandlers) handler.accept(error);
  }

  /** Ends the promise as cancelled (an error), unless it is set already. */
  public void cancel() {
    setError(new java.util.concurrent.CancellationException());
  }

  /** Passes this promise's result or error on to the other one once this one is set. */
  public Promise<T> processed(AsyncPromise<? super T> other) {
    onSuccess(other::setResult);
    onError(other::setError);
    return this;
  }

  @Override
  public synchronized Promise<T> onSuccess(Consumer<? super T> handler) {
    if (!myDone) mySuccessHandlers.add(handler);
    else if (myError == null) handler.accept(myResult);
    return this;
  }

  @Override
  public synchronized Promise<T> onError(Consumer<? super Throwable> handler) {
    if (!myDone) myErrorHandlers.add(handler);
    else if (myError != null) handler.accept(myError);
    return this;
  }
}
