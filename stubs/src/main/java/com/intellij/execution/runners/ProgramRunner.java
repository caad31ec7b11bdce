// Stand-in for the host IDE's platform: runs profiles with an executor (extension point programRunner).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProgramRunner<Settings> {
  ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  /** Starts the run of the environment's profile; the environment's callback hears of the started process. */
  void execute(ExecutionEnvironment environment) throws ExecutionException;

  /** The first registered runner that can run the profile with the executor, or null. */
  static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) if (runner.canRun(executorId, profile)) return runner;
    return null;
  }

  interface Callback {
    void processStarted(ExecutionResult result);
  }
}
