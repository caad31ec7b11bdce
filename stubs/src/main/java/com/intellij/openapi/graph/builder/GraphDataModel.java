// Stand-in for the host IDE's graph view API: the nodes and edges a graph builder shows, each edge from its source to its target.
package com.intellij.openapi.graph.builder;

import java.util.Collection;

public abstract class GraphDataModel<N, E> {
  public abstract Collection<N> getNodes();

  public abstract Collection<E> getEdges();

  public abstract N getSourceNode(E edge);

  public abstract N getTargetNode(E edge);
}
