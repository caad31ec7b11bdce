package com.intellij.docker.action;

import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.util.ApplicationActionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * An action on one selected container node: shown for a container, enabled as the action's state check says.
 */
public abstract class ContainerActionBase extends DumbAwareAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    // With no single selected node this is null, and the action is then hidden.
    DeploymentNode node = ServiceViewActionUtils.getTargets(e, DeploymentNode.class).single();
    boolean visible = node != null &&
                      DockerActionUtils.isContainerRuntime(ApplicationActionUtils.getApplicationRuntime(node, DockerApplicationRuntime.class));
    e.getPresentation().setVisible(visible);
    // isEnabled is asked only for a visible node, so subclasses always get a non-null node of a
    // container runtime.
    e.getPresentation().setEnabled(visible && isEnabled(node));
  }

  /**
   * Called only from update, with a non-null node whose runtime is a container.
   */
  protected abstract boolean isEnabled(DeploymentNode node);
}
