// Stand-in for the host IDE's remote-server framework: what an action on a deployment's node works with: the node (the one selected), its deployment
// and runtime, and the selection of one of its logs once the action is done.
package com.intellij.remoteServer.util;

import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeNodeSelector;
import com.intellij.remoteServer.runtime.Deployment;

public final class ApplicationActionUtils {
  private ApplicationActionUtils() { }

  public static Deployment getDeployment(DeploymentNode node) {
    return node == null ? null : node.getDeployment();
  }

  /** The one deployment node selected, else null. */
  public static DeploymentNode getDeploymentTarget(AnActionEvent e) {
    return ServiceViewActionUtils.getTargets(e, DeploymentNode.class).single();
  }

  public static <T> T getApplicationRuntime(DeploymentNode node, Class<T> runtimeClass) {
    Deployment deployment = getDeployment(node);
    return deployment != null && runtimeClass.isInstance(deployment.getRuntime()) ? runtimeClass.cast(deployment.getRuntime()) : null;
  }

  public static Runnable createLogSelector(ServersTreeNodeSelector selector, DeploymentNode node, String logName) {
    return () -> selector.select(node.getConnection(), node.getDeployment().getName(), logName);
  }
}
