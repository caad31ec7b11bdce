package com.intellij.docker.action;

import com.intellij.docker.DockerDeploymentStatus;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.util.ApplicationActionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the selected container (one that is stopped or only created).
 */
public class StartContainerAction extends ContainerActionBase {
  @Override
  protected boolean isEnabled(DeploymentNode node) {
    Deployment deployment = ApplicationActionUtils.getDeployment(node);
    // DockerDeploymentStatus.canBeStarted decides which statuses allow a start. Without a
    // deployment the action stays disabled.
    return deployment != null && DockerDeploymentStatus.canBeStarted(deployment.getStatus());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DockerApplicationRuntime runtime = ApplicationActionUtils.getApplicationRuntime(ApplicationActionUtils.getDeploymentTarget(e), DockerApplicationRuntime.class);
    // Without a Docker runtime for the target, the action does nothing.
    if (runtime != null) runtime.startContainer();
  }
}
