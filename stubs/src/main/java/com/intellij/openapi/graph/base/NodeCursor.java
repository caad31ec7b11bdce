// Stand-in for the host IDE's graph view API: a cursor over nodes, with only the members the parts call.
package com.intellij.openapi.graph.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NodeCursor {
  private final List<Node> myNodes;
  private int myIndex;

  public NodeCursor(Collection<Node> nodes) {
    myNodes = new ArrayList<>(nodes);
  }

  public boolean ok() {
    return myIndex < myNodes.size();
  }

  public Node node() {
    return myNodes.get(myIndex);
  }

  public void next() {
    myIndex++;
  }
}
