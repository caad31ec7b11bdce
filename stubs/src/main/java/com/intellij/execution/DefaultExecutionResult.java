// Stand-in for the host IDE's platform: the result of a run: its process.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;

public class DefaultExecutionResult implements ExecutionResult {
  private final ProcessHandler myProcessHandler;

  private com.intellij.execution.ui.ExecutionConsole myConsole;

  public DefaultExecutionResult(ProcessHandler processHandler) { myProcessHandler = processHandler; }

  public DefaultExecutionResult(com.intellij.execution.ui.ExecutionConsole console, ProcessHandler processHandler) {
    this(processHandler);
    myConsole = console;
  }

  @Override
  public com.intellij.execution.ui.ExecutionConsole getExecutionConsole() { return myConsole; }

  @Override
  public ProcessHandler getProcessHandler() { return myProcessHandler; }
}
