// Stand-in for the host IDE's platform: watches how long work takes (here: logs the time since a snapshot).
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Logger;

public final class PerformanceWatcher {
  private static final Logger LOG = Logger.getInstance(PerformanceWatcher.class);

  private PerformanceWatcher() { }

  public static Snapshot takeSnapshot() { return new Snapshot(); }

  public static final class Snapshot {
    private final long myStart = System.currentTimeMillis();

    public void logResponsivenessSinceCreation(String activityName) {
      LOG.info(activityName + " took " + (System.currentTimeMillis() - myStart) + " ms");
    }
  }
}
