package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/**
 * A reference to a resource held while it is used (a connection): {@link #close()} hands it back through
 * {@link #close(Object)}, once.
 */
public abstract class GuardedRef<T> implements AutoCloseable {
  private final T myResource;
  private boolean myClosed;

  protected GuardedRef(@NotNull T resource) {
    myResource = resource;
  }

  @NotNull
  public T get() {
    return myResource;
  }

  @Override
  public void close() {
    // Check and set under the lock, so repeated or concurrent closes hand the resource back once.
    synchronized (this) {
      if (myClosed) return;
      myClosed = true;
    }
    // Called outside the lock, so the subclass's close does not hold this monitor. get() still
    // returns the resource afterwards.
    close(myResource);
  }

  protected abstract void close(@NotNull T resource);
}
