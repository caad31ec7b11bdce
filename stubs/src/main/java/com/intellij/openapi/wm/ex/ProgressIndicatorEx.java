// Stand-in for the host IDE's platform: an indicator that passes what happens to it on to delegates.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.progress.ProgressIndicator;

public interface ProgressIndicatorEx extends ProgressIndicator {
  void addStateDelegate(ProgressIndicatorEx delegate);

  /** Tells that the task is done (the status bar drops it in the IDE). */
  default void processFinish() { }
}
