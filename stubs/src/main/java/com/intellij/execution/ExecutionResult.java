// Stand-in for the host IDE's platform: what a run started: its process.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;

public interface ExecutionResult {
  ProcessHandler getProcessHandler();

  /** What the run shows of its process, or null. */
  default com.intellij.execution.ui.ExecutionConsole getExecutionConsole() { return null; }
}
