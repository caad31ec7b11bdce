// Stand-in for the IDE's Python plug-in: the runner of Python run configurations: it executes the configuration's state and makes
// the run's tab (its descriptor, kept as the environment's content to reuse); the environment's callback hears of the started process.
package com.jetbrains.python.run;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;

public class PythonRunner implements ProgramRunner<RunnerSettings> {
  @Override
  public String getRunnerId() { return "PythonRunner"; }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AbstractPythonRunConfiguration;
  }

  /** The runner's settings of a configuration (none by default). */
  public RunnerSettings createConfigurationData(ConfigurationInfoProvider settingsProvider) { return null; }

  /** Executes the state and makes the run's tab. */
  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    if (result == null) return null;
    // The tab's descriptor is built directly here, while the plug-in builds it with
    // RunContentBuilder, which also adds the run tab's actions.
    return new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(),
                                    result.getExecutionConsole() == null ? null : result.getExecutionConsole().getComponent(),
                                    environment.getRunProfile().getName());
  }

  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) return;
    RunContentDescriptor descriptor = doExecute(state, environment);
    if (descriptor == null) return;
    environment.setContentToReuse(descriptor);
    if (environment.getCallback() != null) {
      environment.getCallback().processStarted(new DefaultExecutionResult(descriptor.getExecutionConsole(), descriptor.getProcessHandler()));
    }
  }
}
