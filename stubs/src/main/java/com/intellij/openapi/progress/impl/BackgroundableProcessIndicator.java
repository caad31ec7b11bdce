// Stand-in for the host IDE's platform: the progress of a background task shown in the status bar; here it shows nothing.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;

public class BackgroundableProcessIndicator extends EmptyProgressIndicator implements ProgressIndicatorEx, Disposable {
  public BackgroundableProcessIndicator(Project project, String progressTitle, PerformInBackgroundOption option,
                                        String cancelButtonText, String backgroundStopTooltip, boolean cancellable) {
    setText(progressTitle);
  }

  public void start() { }

  public void processFinish() { }

  /**
   * Drops the delegate, where the platform passes its state and cancellation on to it.
   */
  @Override
  public void addStateDelegate(ProgressIndicatorEx delegate) { }

  @Override
  public void dispose() { }
}
