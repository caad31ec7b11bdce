// Stand-in for the host IDE's platform: a project's run configurations (the stored ones of the project's .run folder, and those added), by type and name.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return ServiceManager.getService(project, RunManager.class);
  }

  public abstract List<RunnerAndConfigurationSettings> getAllSettings();

  public abstract List<RunConfiguration> getConfigurationsList(ConfigurationType type);

  public abstract RunnerAndConfigurationSettings findConfigurationByTypeAndName(ConfigurationType type, String name);

  /** A new configuration of the factory with the name (not added). */
  public abstract RunnerAndConfigurationSettings createConfiguration(String name, com.intellij.execution.configurations.ConfigurationFactory factory);

  public abstract void addConfiguration(RunnerAndConfigurationSettings settings);

  public abstract void setSelectedConfiguration(RunnerAndConfigurationSettings settings);

  public abstract RunnerAndConfigurationSettings getSelectedConfiguration();

  /** As Kotlin callers name the static accessor. */
  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() { }

    public RunManager getInstance(Project project) { return RunManager.getInstance(project); }
  }
}
