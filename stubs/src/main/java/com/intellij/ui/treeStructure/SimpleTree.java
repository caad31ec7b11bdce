// Stand-in for the host IDE's platform: a tree of simple nodes.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;

public class SimpleTree extends JTree {
  public SimpleTree() {
    super(new Object[0]);
  }
}
