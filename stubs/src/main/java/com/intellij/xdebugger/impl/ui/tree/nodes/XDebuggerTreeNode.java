// Stand-in for the host IDE's debugger: a node of the debugger's values tree: its text, its children (once computed), its tree.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleColoredText;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public abstract class XDebuggerTreeNode implements TreeNode {
  protected final XDebuggerTree myTree;
  private final XDebuggerTreeNode myParent;
  private final boolean myLeaf;
  protected final SimpleColoredText myText = new SimpleColoredText();

  protected XDebuggerTreeNode(XDebuggerTree tree, XDebuggerTreeNode parent, boolean leaf) {
    myTree = tree;
    myParent = parent;
    myLeaf = leaf;
  }

  public XDebuggerTree getTree() { return myTree; }

  public SimpleColoredText getText() { return myText; }

  public XDebuggerTreeNodeHyperlink getLink() { return null; }

  /** The node's children (as computed so far). */
  public abstract List<? extends TreeNode> getChildren();

  public TreePath getPath() {
    List<Object> path = new ArrayList<>();
    for (XDebuggerTreeNode node = this; node != null; node = node.myParent) path.add(0, node);
    return new TreePath(path.toArray());
  }

  @Override public TreeNode getParent() { return myParent; }
  @Override public boolean isLeaf() { return myLeaf; }
  @Override public TreeNode getChildAt(int childIndex) { return getChildren().get(childIndex); }
  @Override public int getChildCount() { return getChildren().size(); }
  @Override public int getIndex(TreeNode node) { return getChildren().indexOf(node); }
  @Override public boolean getAllowsChildren() { return !myLeaf; }
  @Override public Enumeration<? extends TreeNode> children() { return Collections.enumeration(getChildren()); }

  @Override
  public String toString() { return myText.toString(); }
}
