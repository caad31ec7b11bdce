// Stand-in for the host IDE's platform: makes and runs one kind of steps before a run (extension point stepsBeforeRunProvider, made per project).
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.Icon;

public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<?>> {
  public static final ExtensionPointName<BeforeRunTaskProvider<?>> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.stepsBeforeRunProvider");

  public abstract Key<T> getId();

  public abstract String getName();

  public Icon getIcon() {
    return null;
  }

  public Icon getTaskIcon(T task) {
    return null;
  }

  public String getDescription(T task) {
    return getName();
  }

  /** A new step for the configuration, or null when this kind does not apply to it. */
  public abstract T createTask(RunConfiguration runConfiguration);

  /** Runs the step; false stops the run. */
  public abstract boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment, T task);

  public boolean isConfigurable() {
    return false;
  }

  /** Lets the user edit the step; false when nothing changed. */
  public boolean configureTask(RunConfiguration runConfiguration, T task) {
    return false;
  }

  /** The project's provider of the id, or null. */
  public static <T extends BeforeRunTask<?>> BeforeRunTaskProvider<T> getProvider(Project project, Key<T> key) {
    for (BeforeRunTaskProvider<?> provider : EXTENSION_POINT_NAME.getExtensionList(project)) {
      if (provider.getId() == key) {
        @SuppressWarnings("unchecked") BeforeRunTaskProvider<T> result = (BeforeRunTaskProvider<T>)provider;
        return result;
      }
    }
    return null;
  }
}
