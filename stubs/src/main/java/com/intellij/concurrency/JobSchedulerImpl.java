// Stand-in for the host IDE's platform: the shared pool of background jobs: as many threads as processors.
package com.intellij.concurrency;

public final class JobSchedulerImpl {
  private JobSchedulerImpl() { }

  public static int getJobPoolParallelism() { return Math.max(1, Runtime.getRuntime().availableProcessors()); }
}
