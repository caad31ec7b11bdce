// Stand-in for the host IDE's platform: a run of a process the subclass starts.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;

public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;

  protected CommandLineState(ExecutionEnvironment environment) { myEnvironment = environment; }

  public ExecutionEnvironment getEnvironment() { return myEnvironment; }

  protected abstract ProcessHandler startProcess() throws ExecutionException;

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    // No console here; the platform attaches one to the process.
    return new DefaultExecutionResult(startProcess());
  }
}
