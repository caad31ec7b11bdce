// Stand-in for the host IDE's platform: the properties of a test run's console: its project, configuration and executor.
package com.intellij.execution.testframework;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public abstract class TestConsoleProperties {
  private final RunConfiguration myConfiguration;
  private final Executor myExecutor;

  protected TestConsoleProperties(RunConfiguration configuration, Executor executor) {
    myConfiguration = configuration;
    myExecutor = executor;
  }

  public Project getProject() { return myConfiguration.getProject(); }

  public RunConfiguration getConfiguration() { return myConfiguration; }

  public Executor getExecutor() { return myExecutor; }

  /** Whether the console takes input (the run's standard input): not here. */
  public boolean isEditable() { return false; }
}
