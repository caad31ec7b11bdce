// Stand-in for the host IDE's debugger: the tree of a debugger's values; nodes added as values compute their children are told to
// the tree's model listeners.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import java.util.List;

public class XDebuggerTree extends JTree implements Disposable {
  private final DefaultTreeModel myModel = new DefaultTreeModel(null);

  public XDebuggerTree() {
    setModel(myModel);
  }

  public void setRoot(XDebuggerTreeNode root) { myModel.setRoot(root); }

  public XDebuggerTreeNode getRoot() { return (XDebuggerTreeNode)myModel.getRoot(); }

  public DefaultTreeModel getTreeModel() { return myModel; }

  /** The nodes were added to the parent, from the index on. */
  public void nodesInserted(XDebuggerTreeNode parent, int firstIndex, List<? extends TreeNode> nodes) {
    int[] indices = new int[nodes.size()];
    for (int i = 0; i < indices.length; i++) indices[i] = firstIndex + i;
    myModel.nodesWereInserted(parent, indices);
  }

  @Override
  public void dispose() { }
}
