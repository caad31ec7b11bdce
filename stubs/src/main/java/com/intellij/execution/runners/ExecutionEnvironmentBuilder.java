// Stand-in for the host IDE's platform: builds the run of a profile with an executor and a runner, and starts it.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public final class ExecutionEnvironmentBuilder {
  private final Project myProject;
  private final Executor myExecutor;
  private ProgramRunner<?> myRunner;
  private RunProfile myRunProfile;

  public ExecutionEnvironmentBuilder(Project project, Executor executor) {
    myProject = project;
    myExecutor = executor;
  }

  public ExecutionEnvironmentBuilder runner(ProgramRunner<?> runner) {
    myRunner = runner;
    return this;
  }

  public ExecutionEnvironmentBuilder runProfile(RunProfile runProfile) {
    myRunProfile = runProfile;
    return this;
  }

  /** Starts the run with the runner given, else the registered runner that can run the profile with the executor. */
  public void buildAndExecute() throws ExecutionException {
    ProgramRunner<?> runner = myRunner != null ? myRunner : ProgramRunner.getRunner(myExecutor.getId(), myRunProfile);
    if (runner == null) throw new ExecutionException("No runner for " + myRunProfile.getName() + " with " + myExecutor.getId());
    runner.execute(new ExecutionEnvironment(myExecutor, runner, myRunProfile, myProject));
  }
}
