// Stand-in for the host IDE's graph view API: a cursor over edges, with only the members the parts call.
package com.intellij.openapi.graph.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EdgeCursor {
  private final List<Edge> myEdges;
  private int myIndex;

  public EdgeCursor(Collection<Edge> edges) {
    myEdges = new ArrayList<>(edges);
  }

  public boolean ok() {
    return myIndex < myEdges.size();
  }

  public Edge edge() {
    return myEdges.get(myIndex);
  }

  public void next() {
    myIndex++;
  }
}
