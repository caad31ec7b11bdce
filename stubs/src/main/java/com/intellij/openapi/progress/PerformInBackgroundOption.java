// Stand-in for the host IDE's platform: whether a task's progress starts in the background.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
  PerformInBackgroundOption ALWAYS_BACKGROUND = () -> true;
  PerformInBackgroundOption DEAF = () -> false;

  boolean shouldStartInBackground();
}
