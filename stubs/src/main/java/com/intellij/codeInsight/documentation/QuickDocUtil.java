// Stand-in for the host IDE's platform: there are no competing write actions here, so the read action runs once.
package com.intellij.codeInsight.documentation;

public final class QuickDocUtil {
  private QuickDocUtil() {
  }

  /**
   * timeout, delay and indicator are ignored.
   */
  public static boolean runInReadActionWithWriteActionPriorityWithRetries(Runnable action, long timeout, long delay, Object indicator) {
    action.run();
    return true;
  }
}
