/*
 * Supplies the project's Docker servers to the service view: each Docker-type remote server
 * becomes a RemoteServerNode whose deployment children are built by the project's
 * DockerDeploymentManager. Every node is wrapped in a DockerNodeDescriptor, which computes its
 * content panel, toolbar and popup actions and double-click handling on demand from the node. A
 * node with children gets a DockerSubtreeDescriptor, which applies the same rule to its own
 * children, so the tree can be expanded to any depth. Grouping is not used: no groups are
 * returned, and the group and state descriptor methods throw.
 */
package com.intellij.docker.view;

import com.intellij.docker.DockerCloudType;
import com.intellij.execution.services.ServiceViewContributor;
import com.intellij.ide.DataManager;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure.LogProvidingNode;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure.RemoteServerNode;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.docker.view.DockerToolWindowFactory.DOCKER_ACTION_GROUPS;

public class DockerServiceViewContributor implements ServiceViewContributor<AbstractTreeNode, Object, Object> {
  @NotNull
  @Override
  public List<AbstractTreeNode> getNodes(@NotNull Project project) {
    // One RemoteServerNode is built for every server registered under the Docker cloud type, and
    // an empty server list gives an empty node list; the method reference lets each server node
    // create its deployment children through this project's DockerDeploymentManager.
    return ContainerUtil
      .map(RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()),
           server -> new RemoteServerNode(project,
                                          server, DockerDeploymentManager.getInstance(project)::createDeploymentNode));
  }

  @Override
  @NotNull
  public ViewDescriptor getNodeDescriptor(@NotNull AbstractTreeNode node) {
    return new DockerNodeDescriptor(node);
  }

  @Override
  public List<Object> getGroups(@NotNull AbstractTreeNode node) {
    return Collections.emptyList();
  }

  /**
   * Only a RemoteServerNode whose server has an open connection reports that connection's status;
   * other node kinds, and servers with no connection, fall back to the string "Unknown".
   */
  @Override
  @NotNull
  public Object getState(@NotNull AbstractTreeNode node) {
    if (node instanceof RemoteServerNode) {
      ServerConnection<?> connection = ServerConnectionManager.getInstance().getConnection(((RemoteServerNode)node).getServer());
      if (connection != null) {
        return connection.getStatus();
      }
    }
    return "Unknown";
  }

  @NotNull
  @Override
  public ServiceViewContributor.ViewDescriptor getGroupDescriptor(@NotNull Object o) {
    // Not supported, consistent with getGroups returning no groups for any node.
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public ServiceViewContributor.ViewDescriptor getStateDescriptor(@NotNull Object group) {
    throw new UnsupportedOperationException();
  }

  @Nullable
  @Override
  public SubtreeDescriptor<?> getNodeSubtree(@NotNull AbstractTreeNode node) {
    // A leaf returns null and has no subtree; a node with at least one child gets a subtree
    // descriptor over its children.
    return node.getChildren().isEmpty() ? null : new DockerSubtreeDescriptor(node);
  }

  /**
   * Holds only the node and caches nothing, so each getter reflects the node's current state when
   * it is called.
   */
  private static class DockerNodeDescriptor implements ViewDescriptor {
    private final AbstractTreeNode myNode;

    DockerNodeDescriptor(AbstractTreeNode node) {
      myNode = node;
    }

    @Override
    public JComponent getContentComponent() {
      // LogProvidingNode is tested first, so a node that is both kinds shows its log component;
      // server nodes get their panel from DockerDeploymentManager, and any other node has no
      // content (null).
      if (myNode instanceof LogProvidingNode) {
        return ((LogProvidingNode)myNode).getComponent();
      }
      if (myNode instanceof RemoteServerNode) {
        return DockerDeploymentManager.getInstance(myNode.getProject()).getServerNodeContent((RemoteServerNode)myNode);
      }
      return null;
    }

    @Override
    public ActionGroup getToolbarActions() {
      // A new group is built on each call, holding the action registered under the main toolbar ID
      // of DOCKER_ACTION_GROUPS.
      DefaultActionGroup group = new DefaultActionGroup();
      group.add(ActionManager.getInstance().getAction(DOCKER_ACTION_GROUPS.getMainToolbarID()));
      return group;
    }

    @Override
    public ActionGroup getPopupActions() {
      // The popup repeats the toolbar action and then adds the popup group, in that order.
      DefaultActionGroup group = new DefaultActionGroup();
      group.add(ActionManager.getInstance().getAction(DOCKER_ACTION_GROUPS.getMainToolbarID()));
      group.add(ActionManager.getInstance().getAction(DOCKER_ACTION_GROUPS.getPopupID()));
      return group;
    }

    @Override
    public ItemPresentation getPresentation() {
      return myNode.getPresentation();
    }

    @Override
    public DataProvider getDataProvider() {
      return null;
    }

    @Override
    public void onNodeSelected() {
    }

    @Override
    public void onNodeUnselected() {
    }

    /**
     * A double-click on any node, not only on servers, runs the "RemoteServers.ConnectServer"
     * action with the data context of the clicked component. It returns true to mark the click as
     * handled.
     */
    @Override
    public boolean handleDoubleClick(@NotNull MouseEvent event) {
      AnAction connectAction = ActionManager.getInstance().getAction("RemoteServers.ConnectServer");
      DataContext dataContext = DataManager.getInstance().getDataContext(event.getComponent());
      AnActionEvent actionEvent = AnActionEvent.createFromAnAction(connectAction, event, "unknown", dataContext);
      connectAction.actionPerformed(actionEvent);
      return true;
    }
  }

  /**
   * getItems copies the children into a new ArrayList, so callers can change the returned list
   * without touching the node's own collection.
   */
  private static class DockerSubtreeDescriptor implements SubtreeDescriptor<AbstractTreeNode> {
    private final AbstractTreeNode<?> myNode;

    DockerSubtreeDescriptor(AbstractTreeNode<?> node) {
      myNode = node;
    }

    @NotNull
    @Override
    public List<AbstractTreeNode> getItems() {
      return new ArrayList<>(myNode.getChildren());
    }

    @NotNull
    @Override
    public ViewDescriptor getItemDescriptor(@NotNull AbstractTreeNode item) {
      return new DockerNodeDescriptor(item);
    }

    @Nullable
    @Override
    public SubtreeDescriptor<?> getNodeSubtree(@NotNull AbstractTreeNode node) {
      // Same leaf rule as the contributor's getNodeSubtree: null for a childless node.
      return node.getChildren().isEmpty() ? null : new DockerSubtreeDescriptor(node);
    }
  }
}
