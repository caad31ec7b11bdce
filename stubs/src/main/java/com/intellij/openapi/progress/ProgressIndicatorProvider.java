// Stand-in for the host IDE's platform: lets long computations stop when the user cancels them.
package com.intellij.openapi.progress;

public final class ProgressIndicatorProvider {
  private ProgressIndicatorProvider() { }

  /** Throws ProcessCanceledException when the running task was canceled. */
  public static void checkCanceled() { ProgressManager.checkCanceled(); }

  /** The indicator of the task running on this thread, or null. */
  public static ProgressIndicator getGlobalProgressIndicator() { return ProgressManager.getInstance().getProgressIndicator(); }
}
