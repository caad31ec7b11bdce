// Stand-in for the host IDE's debugger: something whose children (values) the variables view shows.
package com.intellij.xdebugger.frame;

public abstract class XValueContainer {
  /** Hands the children to the node (none by default). */
  public void computeChildren(XCompositeNode node) {
    node.addChildren(XValueChildrenList.EMPTY, true);
  }
}
