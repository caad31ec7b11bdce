// Stand-in for the IDE's Python plug-in: runs the loading of values later, off the caller's thread.
package com.jetbrains.python.debugger;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public final class PyDebugValueExecutionService {
  private static final PyDebugValueExecutionService INSTANCE = new PyDebugValueExecutionService();

  private PyDebugValueExecutionService() { }

  public static PyDebugValueExecutionService getInstance(Project project) { return INSTANCE; }

  public void submitTask(PyFrameAccessor frameAccessor, Runnable task) {
    ApplicationManager.getApplication().executeOnPooledThread(task);
  }
}
