// Stand-in for the host IDE's platform: runs tasks of a model on its own thread (here a single daemon thread), until disposed.
package com.intellij.util.concurrency;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ConcurrencyUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class Invoker implements Disposable {
  private final ExecutorService myExecutor;

  protected Invoker(String name, Disposable parent) {
    myExecutor = ConcurrencyUtil.newSingleThreadExecutor(name);
    Disposer.register(parent, this);
  }

  public Future<?> runOrInvokeLater(Runnable task) {
    // The task is always queued, even from the invoker's own thread, unlike the platform's, which
    // runs it at once there.
    return myExecutor.submit(task);
  }

  @Override
  public void dispose() {
    myExecutor.shutdownNow();
  }

  public static final class BackgroundThread extends Invoker {
    public BackgroundThread(Disposable parent) {
      super("Invoker.BackgroundThread", parent);
    }
  }
}
