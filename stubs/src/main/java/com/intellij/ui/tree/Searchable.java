// Stand-in for the host IDE's platform: a tree model that finds the path of a node of its own.
package com.intellij.ui.tree;

import javax.swing.tree.TreePath;

import org.jetbrains.concurrency.Promise;

public interface Searchable {
  Promise<TreePath> getTreePath(Object object);
}
