// Stand-in for the host IDE's platform: an executor running its tasks one after another on a pooled thread.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;

public final class SequentialTaskExecutor {
  private SequentialTaskExecutor() { }

  public static ExecutorService createSequentialApplicationPoolExecutor(String name) {
    return AppExecutorUtil.createBoundedApplicationPoolExecutor(name, 1);
  }
}
