// Stand-in for the host IDE's platform: a tree structure of simple nodes: a root, and each node's children from the node itself.
package com.intellij.ui.treeStructure;

public abstract class SimpleTreeStructure {
  public abstract Object getRootElement();

  public Object[] getChildElements(Object element) {
    return ((SimpleNode)element).getChildren();
  }
}
