/*
 * Launches a single Docker container as the before-run step: it adds no checks of its own and only
 * overrides the copied configuration's command and appends the task's custom run options.
 */
package com.intellij.docker.debug;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class DockerBeforeRunContainerLauncher extends DockerBeforeRunTaskLauncherBase {

  public DockerBeforeRunContainerLauncher(@NotNull ExecutionEnvironment environment, @NotNull DockerBeforeRunTask task) {
    super(environment, task);
  }

  @Override
  protected void validateBeforeRunTask() throws RuntimeConfigurationException {

  }

  @Override
  protected void adjustDeployment(@NotNull DockerDeploymentConfiguration deployment) throws IOException {
    DockerBeforeRunTask task = getBeforeRunTask();
    String command = task.getAdjustedCommand(getHostDebugRunConfiguration());
    // A blank adjusted command keeps the command already in the configuration.
    if (!StringUtil.isEmptyOrSpaces(command)) {
      deployment.setCommand(command);
    }
    if (!StringUtil.isEmptyOrSpaces(task.getCustomOptions())) {
      // The options are joined with a space: existing "-e A=1" and custom "--rm" give "-e A=1
      // --rm"; with no existing options notNullize yields "" and the result is " --rm".
      deployment.setRunCliOptions(StringUtil.notNullize(deployment.getRunCliOptions()) + " " + task.getCustomOptions());
    }
  }
}
