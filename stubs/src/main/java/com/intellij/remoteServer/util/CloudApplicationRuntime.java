// Stand-in for the host IDE's remote-server framework: the runtime of one application an agent found: its name, status and the deployment that shows it.
package com.intellij.remoteServer.util;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

public abstract class CloudApplicationRuntime extends DeploymentRuntime {
  private final String myApplicationName;
  private Deployment myDeploymentModel;

  protected CloudApplicationRuntime(String applicationName) {
    myApplicationName = applicationName;
  }

  public String getApplicationName() {
    return myApplicationName;
  }

  public Deployment getDeploymentModel() {
    return myDeploymentModel;
  }

  public void setDeploymentModel(Deployment deployment) {
    myDeploymentModel = deployment;
  }

  protected abstract ServerConfiguration getServerConfiguration();

  protected abstract ServerTaskExecutor getTaskExecutor();

  protected abstract AgentTaskExecutor getAgentTaskExecutor();

  protected abstract ServerType<?> getCloudType();

  public DeploymentStatus getStatus() {
    return DeploymentStatus.DEPLOYED;
  }

  public String getStatusText() {
    DeploymentStatus status = getStatus();
    return status == null ? null : status.getPresentableText();
  }

  public String getContainerId() {
    return null;
  }

  public DeploymentLogManager getDeploymentLogManager(Project project) {
    return myDeploymentModel == null ? null : myDeploymentModel.getOrCreateLogManager(project);
  }

  protected CloudNotifier getCloudNotifier() {
    return new CloudNotifier(getCloudType().getPresentableName());
  }
}
