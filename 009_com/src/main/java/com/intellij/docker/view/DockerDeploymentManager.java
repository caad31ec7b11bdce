package com.intellij.docker.view;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeNodeSelector;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure.RemoteServerNode;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

/**
 * The Docker nodes of the project's Services view: the deployment nodes (made by a Docker tree structure, so they show the same
 * content as in the Docker tool window), the content of a server node, and the selector that shows a deployment's log.
 */
public class DockerDeploymentManager {
  /**
   * Keyed by deployment name: a later node with the same name replaces the earlier one. Entries
   * are never removed here.
   */
  private final Map<String, DockerTreeStructure.DockerDeploymentNode> myNodes = new ConcurrentHashMap<>();
  private final ServersTreeNodeSelector myNodeSelector = (connection, deploymentName, logName) -> {
    DockerTreeStructure.DockerDeploymentNode node = myNodes.get(deploymentName);
    // The connection is compared by identity, so a same-named deployment of another server is not
    // selected. A null log name selects nothing.
    if (node != null && node.getConnection() == connection && logName != null) node.selectLog(logName);
  };
  private final DockerTreeStructure myTreeStructure;

  public DockerDeploymentManager(@NotNull Project project) {
    // The tree structure gets the same selector that getNodeSelector returns.
    myTreeStructure = new DockerTreeStructure(project, new DockerViewContribution(), myNodeSelector);
  }

  @NotNull
  public static DockerDeploymentManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, DockerDeploymentManager.class);
  }

  @NotNull
  public AbstractTreeNode createDeploymentNode(@NotNull ServerConnection<?> connection,
                                               @NotNull RemoteServerNode serverNode,
                                               @NotNull Deployment deployment) {
    AbstractTreeNode node = myTreeStructure.createDeploymentNode(connection, serverNode, deployment);
    // Only Docker deployment nodes are remembered; other nodes cannot be reached by the selector.
    if (node instanceof DockerTreeStructure.DockerDeploymentNode) myNodes.put(deployment.getName(), (DockerTreeStructure.DockerDeploymentNode)node);
    return node;
  }

  /** The server's connection state. */
  @NotNull
  public JComponent getServerNodeContent(@NotNull RemoteServerNode node) {
    ServerConnection<?> connection = ServerConnectionManager.getInstance().getConnection(node.getServer());
    // A server with no connection yet shows "Not connected".
    return new JLabel(connection == null ? "Not connected" : connection.getStatusText());
  }

  @NotNull
  public ServersTreeNodeSelector getNodeSelector() {
    return myNodeSelector;
  }
}
