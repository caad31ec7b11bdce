// Stand-in for the host IDE's platform: a value loaded once on demand (load) and kept until it is marked dirty; a value set directly
// is kept as if loaded.
package org.jetbrains.concurrency;

public abstract class AsyncValueLoader<T> {
  private volatile AsyncPromise<T> myPromise;
  private volatile boolean myDirty;

  /** Loads the value, settling the given promise (or returning another that settles it). */
  protected abstract Promise<T> load(AsyncPromise<T> result);

  public final synchronized Promise<T> get() {
    AsyncPromise<T> promise = myPromise;
    if (promise != null && !myDirty) return promise;
    myDirty = false;
    AsyncPromise<T> result = new AsyncPromise<>();
    myPromise = result;
    try {
      Promise<T> loaded = load(result);
      if (loaded != result) loaded.onSuccess(result::setResult).onError(result::setError);
    }
    catch (Throwable e) {
      result.setError(e);
    }
    return result;
  }

  public final synchronized void set(T value) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(value);
    myPromise = promise;
    myDirty = false;
  }

  public final void markDirty() { myDirty = true; }

  public final boolean isUpToDate() { return myPromise != null && !myDirty; }

  public final synchronized void reset() { myPromise = null; }
}
