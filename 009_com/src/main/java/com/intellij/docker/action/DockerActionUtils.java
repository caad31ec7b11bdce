/*
 * Shared predicates and lookups for the Docker actions in this package. The two runtime predicates
 * never both match: a runtime with a container id is a container, one with only an image id is an
 * image, and one with neither is neither. getLoggingActionHelper gathers the project, runtime,
 * tree selector and target node into one object so an action can run a runtime command and build a
 * log-selecting callback for it; it returns null as soon as any of these is missing.
 */
package com.intellij.docker.action;

import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.view.DockerDeploymentManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeNodeSelector;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.ApplicationActionUtils;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DockerActionUtils {
  @Contract("null -> false")
  static boolean isContainerRuntime(@Nullable DockerApplicationRuntime runtime) {
    return runtime != null && runtime.getContainerId() != null;
  }

  @Contract("null -> false")
  static boolean isImageRuntime(@Nullable DockerApplicationRuntime runtime) {
    // Checking the container id first makes this predicate exclusive of isContainerRuntime.
    return runtime != null && runtime.getContainerId() == null && runtime.getImageId() != null;
  }

  static boolean isNotDeployed(DeploymentNode node) {
    final Deployment deployment = ApplicationActionUtils.getDeployment(node);
    // A node with no deployment yields false, so it does not disable the delete actions that
    // filter on this predicate.
    return deployment != null && deployment.getStatus() == DeploymentStatus.NOT_DEPLOYED;
  }

  @Nullable
  static ServersTreeNodeSelector getSelector(@NotNull AnActionEvent e) {
    // The selector from the event's data context wins; the project's DockerDeploymentManager is
    // consulted only when that is absent and the "ide.service.view" registry flag is on.
    ServersTreeNodeSelector nodeSelector = e.getData(ServersToolWindowContent.KEY);
    if (nodeSelector != null) return nodeSelector;
    Project project = e.getProject();
    if (project != null && Registry.is("ide.service.view")) {
      return DockerDeploymentManager.getInstance(project).getNodeSelector();
    }
    return null;
  }

  @Nullable
  static DockerActionUtils.LoggingActionHelper getLoggingActionHelper(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return null;

    ServersTreeNodeSelector selector = getSelector(e);
    if (selector == null) return null;

    DeploymentNode targetNode = ApplicationActionUtils.getDeploymentTarget(e);
    // Returns null both when no target node is found and when its runtime is not a Docker runtime.
    DockerApplicationRuntime runtime = ApplicationActionUtils.getApplicationRuntime(targetNode, DockerApplicationRuntime.class);
    if (runtime == null) return null;

    return new DockerActionUtils.LoggingActionHelper(project, runtime, selector, targetNode);
  }

  /**
   * project and applicationRuntime are package-visible so callers such as ExecInContainerAction
   * can read them directly, while selector and node are reached only through createLogSelector.
   */
  static class LoggingActionHelper {
    final Project project;
    final DockerApplicationRuntime applicationRuntime;
    private final ServersTreeNodeSelector selector;
    private final DeploymentNode node;

    private LoggingActionHelper(@NotNull Project project,
                                @NotNull DockerApplicationRuntime applicationRuntime,
                                @NotNull ServersTreeNodeSelector selector,
                                @NotNull DeploymentNode node) {
      this.project = project;
      this.applicationRuntime = applicationRuntime;
      this.selector = selector;
      this.node = node;
    }

    @NotNull
    Runnable createLogSelector(@NotNull String logName) {
      return ApplicationActionUtils.createLogSelector(selector, node, logName);
    }
  }
}
