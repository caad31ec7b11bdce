// Stand-in for the host IDE's remote-server framework: what a kind of servers puts into a servers' view: its servers, tree, data and log selection.
package com.intellij.remoteServer.impl.runtime.ui;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeNodeSelector;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure;
import com.intellij.remoteServer.impl.runtime.ui.tree.TreeBuilderBase;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.ui.treeStructure.Tree;

import java.util.List;

public abstract class RemoteServersViewContribution {
  public abstract List<RemoteServer<?>> getRemoteServers();

  public abstract void setupAvailabilityListener(Project project, Runnable checkAvailability);

  public abstract void setupTree(Project project, Tree tree, TreeBuilderBase builder);

  public abstract List<AbstractTreeNode<?>> createServerNodes(Project project);

  public abstract Object getData(String dataId, ServersToolWindowContent content);

  public abstract ServersTreeStructure createTreeStructure(Project project, ServersTreeNodeSelector nodeSelector);

  @SuppressWarnings("rawtypes")
  public abstract TreeNodeSelector createLogNodeSelector(ServerConnection<?> connection, String deploymentName, String logName);

  protected abstract String getContextHelpId();

  /** Whether the view has anything to show: a server set up. */
  public boolean canContribute(Project project) {
    return !getRemoteServers().isEmpty();
  }
}
