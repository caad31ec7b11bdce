// Stand-in for the host IDE's platform: the result of a run: its process.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;

public class DefaultExecutionResult implements ExecutionResult {
  private final ProcessHandler myProcessHandler;

  public DefaultExecutionResult(ProcessHandler processHandler) { myProcessHandler = processHandler; }

  @Override
  public ProcessHandler getProcessHandler() { return myProcessHandler; }
}
