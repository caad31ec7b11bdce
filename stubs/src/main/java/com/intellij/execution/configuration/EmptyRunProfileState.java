// Stand-in for the host IDE's platform: a run profile state that starts nothing (its runner does the work).
package com.intellij.execution.configuration;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ProgramRunner;

public final class EmptyRunProfileState implements RunProfileState {
  public static final RunProfileState INSTANCE = new EmptyRunProfileState();

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) { return null; }
}
