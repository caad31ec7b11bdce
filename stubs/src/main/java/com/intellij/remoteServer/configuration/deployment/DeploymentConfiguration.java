// Stand-in for the host IDE's remote-server framework: the settings of one deployment of a run configuration.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;

public abstract class DeploymentConfiguration {
  public void checkConfiguration(RemoteServer<?> server, DeploymentSource deploymentSource, Project project) throws RuntimeConfigurationException {
  }
}
