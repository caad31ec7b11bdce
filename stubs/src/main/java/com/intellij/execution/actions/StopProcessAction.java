// Stand-in for the host IDE's platform: the action stopping a run's process (enabled while it runs).
package com.intellij.execution.actions;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class StopProcessAction extends AnAction {
  private final ProcessHandler myProcessHandler;

  public StopProcessAction(String text, String description, ProcessHandler processHandler) {
    super(text, description, AllIcons.Actions.Suspend);
    myProcessHandler = processHandler;
  }

  @Override
  public void update(AnActionEvent e) {
    // Off while terminating, unlike the platform, which allows killing then.
    e.getPresentation().setEnabled(!myProcessHandler.isProcessTerminated() && !myProcessHandler.isProcessTerminating());
  }

  @Override
  public void actionPerformed(AnActionEvent e) { myProcessHandler.destroyProcess(); }
}
