// Stand-in for the host IDE's debugger: a debug session: its project, process and the run's content (console, process handler).
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

public interface XDebugSession {
  Project getProject();

  XDebugProcess getDebugProcess();

  RunContentDescriptor getRunContentDescriptor();

  String getSessionName();

  void stop();

  boolean isStopped();
}
