// Stand-in for the host IDE's platform: orders tree nodes by the text they show.
package com.intellij.ide.util.treeView;

import java.util.Comparator;

public class AlphaComparator implements Comparator<NodeDescriptor> {
  public static final AlphaComparator INSTANCE = new AlphaComparator();

  protected AlphaComparator() { }

  @Override
  public int compare(NodeDescriptor o1, NodeDescriptor o2) {
    return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
  }
}
