/*
 * Runs completion background work on a dedicated fork-join pool sized to the job scheduler's
 * parallelism, with one service per project. Callers submit tasks and can then wait up to 100 ms
 * for the pool to go quiet. Closing the active lookup discards queued tasks, and disposal shuts
 * the pool down.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.concurrency.JobSchedulerImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class JSCompletionService implements Disposable {
  public JSCompletionService(LookupManager lookupManager) {
    // This fires when the active lookup changes from a value to null, that is, when it closes.
    // Only queued tasks that have not started are drained and dropped; running ones carry on.
    lookupManager.addPropertyChangeListener(ev -> {
      if (LookupManager.PROP_ACTIVE_LOOKUP.equals(ev.getPropertyName()) && ev.getOldValue() != null && ev.getNewValue() == null) {
        executor.drain();
      }
    });
  }

  @Override
  public void dispose() {
    if (!executor.isShutdown()) {
      executor.shutdownNow();
    }
  }

  public static JSCompletionService getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, JSCompletionService.class);
  }

  /**
   * Field initializers run before the constructor body, so the pool exists before the listener can
   * call drain.
   */
  private final MyForkJoinPool executor = createExecutor();

  private static final int MAX_THREADS = JobSchedulerImpl.getJobPoolParallelism();
  private static final int TIMEOUT = 100;

  private static class MyForkJoinPool extends ForkJoinPool {
    private MyForkJoinPool() {
      super(MAX_THREADS);
    }

    public void drain() {
      drainTasksTo(ContainerUtil.newSmartList());
    }
  }

  @NotNull
  private static JSCompletionService.MyForkJoinPool createExecutor() {
    return new MyForkJoinPool();
  }

  public void submitBackgroundActivity(Runnable task) {
    executor.submit(task);
  }

  public boolean awaitWithTimeout() {
    // Returns false if tasks are still active after 100 ms. While waiting, the calling thread may
    // help run queued tasks.
    return executor.awaitQuiescence(TIMEOUT, TimeUnit.MILLISECONDS);
  }
}
