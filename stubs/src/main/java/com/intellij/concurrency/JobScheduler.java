// Stand-in for the host IDE's platform: the shared scheduler of delayed and periodic background work (one daemon thread).
package com.intellij.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class JobScheduler {
  private static final ScheduledExecutorService ourScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "JobScheduler");
    thread.setDaemon(true);
    return thread;
  });

  private JobScheduler() { }

  public static ScheduledExecutorService getScheduler() { return ourScheduler; }
}
