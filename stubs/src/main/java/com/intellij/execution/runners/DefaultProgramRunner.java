// Stand-in for the host IDE's platform: the runner of the run executor: it gets the profile's state, executes it and hands the
// started process to the environment's callback.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;

public class DefaultProgramRunner implements ProgramRunner<Object> {
  @Override public String getRunnerId() { return "Run"; }

  @Override
  public boolean canRun(String executorId, RunProfile profile) { return DefaultRunExecutor.EXECUTOR_ID.equals(executorId); }

  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) return;
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    // Nothing is shown here; only the callback hears of the process, while the platform also opens
    // the run's tab.
    if (result != null && environment.getCallback() != null) environment.getCallback().processStarted(result);
  }
}
