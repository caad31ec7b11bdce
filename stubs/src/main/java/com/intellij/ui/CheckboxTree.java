// Stand-in for the host IDE's platform: a tree of checked nodes; checking a node checks its subtree, and the listeners are told.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class CheckboxTree extends JTree {
  private final List<CheckboxTreeListener> myListeners = new ArrayList<>();

  public CheckboxTree(CheckedTreeNode root) {
    super(new DefaultTreeModel(root));
  }

  public void addCheckboxTreeListener(CheckboxTreeListener listener) {
    myListeners.add(listener);
  }

  /** Checks or unchecks the node and its subtree, as a click on its check box does. */
  public void setNodeState(CheckedTreeNode node, boolean checked) {
    for (CheckboxTreeListener listener : myListeners) listener.beforeNodeStateChanged(node);
    setChecked(node, checked);
    for (CheckboxTreeListener listener : myListeners) listener.nodeStateChanged(node);
    ((DefaultTreeModel)getModel()).nodeChanged(node);
  }

  private static void setChecked(CheckedTreeNode node, boolean checked) {
    node.setChecked(checked);
    for (int i = 0; i < node.getChildCount(); i++) {
      if (node.getChildAt(i) instanceof CheckedTreeNode) setChecked((CheckedTreeNode)node.getChildAt(i), checked);
    }
  }
}
