// Stand-in for the host IDE's platform: reading the model off the event thread; there is no competing write here, so the read
// runs at once.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ApplicationManager;

public final class ProgressIndicatorUtils {
  private ProgressIndicatorUtils() { }

  /** Runs the read; answers whether it ran to the end (it is not cancelled by a write here). */
  public static boolean runInReadActionWithWriteActionPriority(Runnable action) {
    ApplicationManager.getApplication().runReadAction(action);
    return true;
  }
}
