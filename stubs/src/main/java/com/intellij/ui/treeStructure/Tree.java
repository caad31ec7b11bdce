// Stand-in for the host IDE's platform: a tree component with the text it shows while empty.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.StatusText;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
  private final StatusText myEmptyText = new StatusText();

  public Tree() { this(new javax.swing.tree.DefaultTreeModel(new javax.swing.tree.DefaultMutableTreeNode())); }

  public Tree(TreeModel model) { super(model); }

  public StatusText getEmptyText() { return myEmptyText; }

  /** Whether the tree shows a busy icon while it is being filled (none is painted here). */
  protected boolean shouldShowBusyIconIfNeeded() { return false; }
}
