// Stand-in for the host IDE's platform: progress and cancellation of long work. The stand-in runs no
// cancellable progress, so a check passes unless the thread was interrupted.
package com.intellij.openapi.progress;

public abstract class ProgressManager {
  public static void checkCanceled() {
    if (Thread.currentThread().isInterrupted()) throw new ProcessCanceledException();
  }
}
