// Stand-in for the host IDE's platform: helpers over Swing trees: walking the nodes, expanding, selecting.
package com.intellij.util.ui.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class TreeUtil {
  private TreeUtil() { }

  /** The nodes below (and with) the root, depth first, root first. */
  public static final class NodeTraverser implements Iterable<TreeNode> {
    private final TreeNode myRoot;

    private NodeTraverser(TreeNode root) { myRoot = root; }

    public Iterable<TreeNode> traverse() { return this; }

    @Override
    public Iterator<TreeNode> iterator() {
      List<TreeNode> nodes = new ArrayList<>();
      collect(myRoot, nodes);
      return nodes.iterator();
    }

    private static void collect(TreeNode node, List<TreeNode> result) {
      if (node == null) return;
      result.add(node);
      for (TreeNode child : Collections.list(node.children())) collect(child, result);
    }
  }

  public static NodeTraverser treeNodeTraverser(TreeNode root) { return new NodeTraverser(root); }

  /** The host binds the tree's keys (Home/End, expand/collapse) here; Swing's own tree keys serve the stand-in. */
  public static void installActions(JTree tree) { }

  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
  }

  public static TreePath getPathFromRoot(TreeNode node) {
    List<Object> path = new ArrayList<>();
    for (TreeNode n = node; n != null; n = n.getParent()) path.add(0, n);
    return new TreePath(path.toArray());
  }

  /**
   * Here requestFocus is ignored and the path is not scrolled into view, unlike the platform's
   * helper, which does both.
   */
  public static void selectInTree(DefaultMutableTreeNode node, boolean requestFocus, JTree tree) {
    if (node == null) return;
    TreePath path = getPathFromRoot(node);
    tree.expandPath(path.getParentPath());
    tree.setSelectionPath(path);
  }
}
