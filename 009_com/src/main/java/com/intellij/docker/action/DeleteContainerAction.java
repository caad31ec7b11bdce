/*
 * Deletes the Docker containers behind the selected service-view deployment nodes after one
 * confirmation dialog. update shows the action only when every selected node has a container
 * runtime, and enables it only when none is NOT_DEPLOYED; actionPerformed re-reads the same
 * targets and deletes each container.
 */
package com.intellij.docker.action;

import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.util.ApplicationActionUtils;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;

public class DeleteContainerAction extends DumbAwareAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    final JBIterable<DeploymentNode> targets = ServiceViewActionUtils.getTargets(e, DeploymentNode.class);
    // A mixed selection, such as two containers plus one image, hides the action because the
    // filter of non-container nodes is then non-empty.
    boolean visible = targets.isNotEmpty() &&
                      targets.filter(node -> !DockerActionUtils.isContainerRuntime(
                        ApplicationActionUtils.getApplicationRuntime(node, DockerApplicationRuntime.class))).isEmpty();
    e.getPresentation().setVisible(visible);

    boolean enabled = visible &&
                      (targets.filter(DockerActionUtils::isNotDeployed).isEmpty());
    e.getPresentation().setEnabled(enabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    JBIterable<DeploymentNode> targets = ServiceViewActionUtils.getTargets(e, DeploymentNode.class);
    if (targets.isEmpty()) return;

    // Arguments are (images, containers); the count is nonzero here, which getUserConfirmation
    // requires because it throws when both counts are zero.
    if (!DockerDeleteProvider.getUserConfirmation(0, targets.size())) {
      return;
    }

    for (DeploymentNode target : targets) {
      DockerApplicationRuntime runtime = ApplicationActionUtils.getApplicationRuntime(target, DockerApplicationRuntime.class);
      // Nodes without a Docker runtime are skipped silently.
      if (runtime != null) runtime.deleteContainer();
    }
  }
}
