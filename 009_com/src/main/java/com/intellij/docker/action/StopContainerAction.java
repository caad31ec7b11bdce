package com.intellij.docker.action;

import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.ApplicationActionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Stops the selected running container.
 */
public class StopContainerAction extends ContainerActionBase {
  @Override
  protected boolean isEnabled(DeploymentNode node) {
    Deployment deployment = ApplicationActionUtils.getDeployment(node);
    // Only a running (DEPLOYED) container can be stopped. Without a deployment the action stays
    // disabled.
    return deployment != null && deployment.getStatus() == DeploymentStatus.DEPLOYED;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DockerApplicationRuntime runtime = ApplicationActionUtils.getApplicationRuntime(ApplicationActionUtils.getDeploymentTarget(e), DockerApplicationRuntime.class);
    // Without a Docker runtime for the target, the action does nothing.
    if (runtime != null) runtime.stopContainer();
  }
}
