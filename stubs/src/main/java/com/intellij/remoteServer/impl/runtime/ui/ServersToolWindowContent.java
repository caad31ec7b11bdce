// Stand-in for the host IDE's remote-server framework: the content of a servers' tool window: the tree of its servers and their deployments (built
// again on rebuild), its selection, the data its contribution gives, and the selection of a deployment's log.
package com.intellij.remoteServer.impl.runtime.ui;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeNodeSelector;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure;
import com.intellij.remoteServer.impl.runtime.ui.tree.TreeBuilderBase;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.ui.treeStructure.Tree;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ServersToolWindowContent extends JPanel implements ServersTreeNodeSelector, DataProvider {
  public static final DataKey<ServersToolWindowContent> KEY = DataKey.create("serversToolWindowContent");

  private final Project myProject;
  private final RemoteServersViewContribution myContribution;
  private final ActionGroups myActionGroups;
  private final ServersTreeStructure myStructure;
  private final TreeBuilderBase myBuilder;
  private final Tree myTree = new Tree(new DefaultTreeModel(new DefaultMutableTreeNode()));

  public ServersToolWindowContent(Project project, RemoteServersViewContribution contribution, ActionGroups actionGroups) {
    super(new BorderLayout());
    myProject = project;
    myContribution = contribution;
    myActionGroups = actionGroups;
    myStructure = contribution.createTreeStructure(project, this);
    myBuilder = new TreeBuilderBase(myStructure);
    myTree.setRootVisible(false);
    contribution.setupTree(project, myTree, myBuilder);
    add(myTree, BorderLayout.CENTER);
    rebuild();
  }

  public Project getProject() {
    return myProject;
  }

  public TreeBuilderBase getBuilder() {
    return myBuilder;
  }

  public ActionGroups getActionGroups() {
    return myActionGroups;
  }

  /** Builds the tree again from the structure (the servers' connections and deployments as they are now). */
  @SuppressWarnings("rawtypes")
  public void rebuild() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    for (AbstractTreeNode node : myStructure.getRootChildren()) root.add(treeNode(node));
    myTree.setModel(new DefaultTreeModel(root));
    for (int row = 0; row < myTree.getRowCount(); row++) myTree.expandRow(row);
  }

  @SuppressWarnings("rawtypes")
  private static DefaultMutableTreeNode treeNode(AbstractTreeNode node) {
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
    for (Object child : node.getChildren()) treeNode.add(treeNode((AbstractTreeNode)child));
    return treeNode;
  }

  /** The node of the tree (as built last) at the path of node texts, or null. */
  @SuppressWarnings("rawtypes")
  public AbstractTreeNode findNode(java.util.List<String> path) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)myTree.getModel().getRoot();
    for (String name : path) {
      DefaultMutableTreeNode next = null;
      for (int i = 0; i < node.getChildCount() && next == null; i++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
        if (name.equals(String.valueOf(child.getUserObject()))) next = child;
      }
      if (next == null) return null;
      node = next;
    }
    return (AbstractTreeNode)node.getUserObject();
  }

  public static boolean isDeploymentNodeMatch(ServersTreeStructure.DeploymentNodeImpl node, ServerConnection<?> connection, String deploymentName) {
    return node.getConnection() == connection && node.getDeployment().getName().equals(deploymentName);
  }

  /** Selects the deployment's node (the contribution's selector picks it and its log). */
  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public void select(ServerConnection<?> connection, String deploymentName, String logName) {
    TreeNodeSelector selector = myContribution.createLogNodeSelector(connection, deploymentName, logName);
    rebuild();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)myTree.getModel().getRoot();
    for (java.util.Enumeration<?> nodes = root.depthFirstEnumeration(); nodes.hasMoreElements(); ) {
      Object node = ((DefaultMutableTreeNode)nodes.nextElement()).getUserObject();
      if (selector.getNodeClass().isInstance(node) && selector.visit(node)) {
        myBuilder.setSelectedElements(java.util.Collections.singletonList(node));
        return;
      }
    }
  }

  /** The tree's data: the project, the selected nodes, this content, then what the contribution gives. */
  @Override
  public Object getData(String dataId) {
    if (KEY.is(dataId)) return this;
    if (com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId)) return myProject;
    if (com.intellij.openapi.actionSystem.PlatformDataKeys.SELECTED_ITEMS.is(dataId)) return myBuilder.getSelectedElements().toArray();
    return myContribution.getData(dataId, this);
  }

  /** The ids of the action groups of the view's toolbars and popup menu. */
  public static class ActionGroups {
    private final String myMainToolbarID;
    private final String mySecondaryToolbarID;
    private final String myPopupID;

    public ActionGroups(String mainToolbarID, String secondaryToolbarID, String popupID) {
      myMainToolbarID = mainToolbarID;
      mySecondaryToolbarID = secondaryToolbarID;
      myPopupID = popupID;
    }

    public String getMainToolbarID() {
      return myMainToolbarID;
    }

    public String getSecondaryToolbarID() {
      return mySecondaryToolbarID;
    }

    public String getPopupID() {
      return myPopupID;
    }
  }
}
