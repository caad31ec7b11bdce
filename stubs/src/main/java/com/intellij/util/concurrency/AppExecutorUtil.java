// Stand-in for the host IDE's platform: executors on the application's pooled threads.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppExecutorUtil {
  private AppExecutorUtil() { }

  /** Hands each task to the application's pooled threads (so the host knows when the pool is busy). */
  private static final ExecutorService APP_EXECUTOR = new java.util.concurrent.AbstractExecutorService() {
    @Override public void execute(Runnable command) { com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(command); }
    // Shutting down is ignored here, while the platform's shared pool refuses it with an
    // exception.
    @Override public void shutdown() { }
    @Override public java.util.List<Runnable> shutdownNow() { return java.util.List.of(); }
    @Override public boolean isShutdown() { return false; }
    @Override public boolean isTerminated() { return false; }
    @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return false; }
  };

  public static ExecutorService getAppExecutorService() { return APP_EXECUTOR; }

  /** Runs at most maxThreads tasks at once, the rest waiting in order; its tasks are the pool's work (so the host knows when it is busy). */
  public static ExecutorService createBoundedApplicationPoolExecutor(String name, int maxThreads) {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, maxThreads, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), runnable -> {
      Thread thread = new Thread(runnable, name);
      thread.setDaemon(true);
      return thread;
    }) {
      @Override
      public void execute(Runnable command) {
        com.intellij.openapi.application.impl.ApplicationImpl.submitAsPooledWork(command, counted -> {
          super.execute(counted);
          return null;
        });
      }
    };
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }
}
