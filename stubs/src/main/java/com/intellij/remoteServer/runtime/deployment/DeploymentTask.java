// Stand-in for the host IDE's remote-server framework: one deployment to make: the source, its configuration, the project and the run's environment.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

public interface DeploymentTask<D extends DeploymentConfiguration> {
  DeploymentSource getSource();

  D getConfiguration();

  Project getProject();

  boolean isDebugMode();

  ExecutionEnvironment getExecutionEnvironment();
}
