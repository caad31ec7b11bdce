// Stand-in for the host IDE's platform: the application of the start.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.components.impl.ComponentManagerImpl;

import java.awt.EventQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });
  private int myWriteActions;

  public ApplicationImpl() {
    super("com.intellij.applicationService", null);
  }

  @Override
  protected Object[] constructorArguments() { return new Object[]{this}; }

  /** A service with a state (a bean or an element): the settings store reads and writes it. */
  @Override
  protected void serviceCreated(Object service) {
    com.intellij.configurationStore.ApplicationStore.INSTANCE.initComponent(service);
  }

  @Override
  protected void componentCreated(Object component) {
    super.componentCreated(component);
    com.intellij.configurationStore.ApplicationStore.INSTANCE.initComponent(component);
  }

  @Override
  public void runWriteAction(Runnable action) {
    assertIsDispatchThread();
    // This is a counter only. Unlike the platform, no write lock is taken, so pooled threads are
    // not held off from reading meanwhile.
    myWriteActions++;
    try {
      action.run();
    }
    finally {
      myWriteActions--;
    }
  }

  @Override
  public boolean isDispatchThread() { return EventQueue.isDispatchThread(); }

  @Override
  public void assertIsDispatchThread() {
    if (!isDispatchThread()) throw new IllegalStateException("Access is allowed from the event dispatch thread only; current thread: " + Thread.currentThread());
  }

  @Override
  public void assertWriteAccessAllowed() {
    if (!isDispatchThread() || myWriteActions == 0) throw new IllegalStateException("Write access is allowed inside a write action only");
  }

  @Override
  public void invokeLater(Runnable runnable) { EventQueue.invokeLater(runnable); }

  @Override
  public Future<?> executeOnPooledThread(Runnable action) { return submitAsPooledWork(action, myPool::submit); }

  private static final java.util.concurrent.atomic.AtomicInteger ourPooledRunning = new java.util.concurrent.atomic.AtomicInteger();

  /** Hands the action to submit, counted as the pool's work while it is queued or running (bounded executors on the pool do too). */
  public static <T> T submitAsPooledWork(Runnable action, java.util.function.Function<Runnable, T> submit) {
    ourPooledRunning.incrementAndGet();
    try {
      return submit.apply(() -> {
        try {
          action.run();
        }
        finally {
          ourPooledRunning.decrementAndGet();
        }
      });
    }
    catch (RuntimeException e) {
      ourPooledRunning.decrementAndGet();
      throw e;
    }
  }

  /** Whether no work given to the pooled threads (or to bounded executors on them) is queued or running. */
  public static boolean isPoolIdle() { return ourPooledRunning.get() == 0; }
}
