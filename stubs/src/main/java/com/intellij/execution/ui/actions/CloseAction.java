// Stand-in for the host IDE's platform: the action closing a run's tab (its process is stopped first).
package com.intellij.execution.ui.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public class CloseAction extends AnAction {
  private RunContentDescriptor myContentDescriptor;

  public CloseAction(Executor executor, RunContentDescriptor contentDescriptor, Project project) {
    super("Close");
    myContentDescriptor = contentDescriptor;
  }

  @Override
  public void update(AnActionEvent e) { e.getPresentation().setEnabled(myContentDescriptor != null); }

  @Override
  public void actionPerformed(AnActionEvent e) {
    ProcessHandler handler = myContentDescriptor == null ? null : myContentDescriptor.getProcessHandler();
    if (handler != null && !handler.isProcessTerminated()) handler.destroyProcess();
    // Closes no tab here, unlike the platform's action.
    myContentDescriptor = null;
  }
}
