// Stand-in for the host IDE's platform: what a run runs in: the project and the run configuration's settings.
package com.intellij.execution.runners;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final Project myProject;
  private final RunnerAndConfigurationSettings mySettings;

  public ExecutionEnvironment(Project project, RunnerAndConfigurationSettings settings) {
    myProject = project;
    mySettings = settings;
  }

  private com.intellij.execution.Executor myExecutor;
  private ProgramRunner<?> myRunner;
  private com.intellij.execution.configurations.RunProfile myRunProfile;
  private ProgramRunner.Callback myCallback;

  /** The run of the profile with the executor and runner. */
  public ExecutionEnvironment(com.intellij.execution.Executor executor, ProgramRunner<?> runner, com.intellij.execution.configurations.RunProfile profile,
                              Project project) {
    this(project, (RunnerAndConfigurationSettings)null);
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = profile;
  }

  /** The run of a stored configuration (its settings) with the executor and runner. */
  public ExecutionEnvironment(com.intellij.execution.Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings,
                              Project project) {
    this(project, settings);
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = settings.getConfiguration();
  }

  public com.intellij.execution.Executor getExecutor() { return myExecutor; }

  public com.intellij.execution.configurations.RunProfile getRunProfile() { return myRunProfile; }

  /** Told of the run once its process started. */
  public void setCallback(ProgramRunner.Callback callback) { myCallback = callback; }

  public ProgramRunner.Callback getCallback() { return myCallback; }

  private com.intellij.execution.ui.RunContentDescriptor myContentToReuse;

  /** The run's tab (a rerun of the environment reuses it), once a runner made one. */
  public com.intellij.execution.ui.RunContentDescriptor getContentToReuse() { return myContentToReuse; }

  public void setContentToReuse(com.intellij.execution.ui.RunContentDescriptor contentToReuse) { myContentToReuse = contentToReuse; }

  public Project getProject() {
    return myProject;
  }

  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return mySettings;
  }
}
