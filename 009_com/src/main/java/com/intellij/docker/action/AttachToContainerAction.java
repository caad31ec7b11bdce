package com.intellij.docker.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.ApplicationActionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Attaches a console to the selected running container (its output shown, what is typed sent to it), then shows that console.
 */
public class AttachToContainerAction extends ContainerActionBase {
  @Override
  protected boolean isEnabled(DeploymentNode node) {
    Deployment deployment = ApplicationActionUtils.getDeployment(node);
    // Attaching needs a running container, so DEPLOYED is the only status that enables it; a
    // stopped or only created one leaves it disabled.
    return deployment != null && deployment.getStatus() == DeploymentStatus.DEPLOYED;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DockerActionUtils.LoggingActionHelper helper = DockerActionUtils.getLoggingActionHelper(e);
    // Without a helper there is nothing to attach a console to, so the action does nothing.
    if (helper == null) return;
    helper.applicationRuntime.attach(helper.project, helper.createLogSelector("Attached console"));
  }
}
