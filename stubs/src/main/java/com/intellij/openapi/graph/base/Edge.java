// Stand-in for the host IDE's graph view API: an edge of a Graph2D, with only the members the parts call.
package com.intellij.openapi.graph.base;

public class Edge {
  private final Node mySource;
  private final Node myTarget;

  public Edge() { this(null, null); }

  public Edge(Node source, Node target) {
    mySource = source;
    myTarget = target;
  }

  public Node source() { return mySource; }

  public Node target() { return myTarget; }
}
