// Stand-in for the host IDE's graph view API: the builder joining a Graph2D and its view to the model's node objects, with only the members the parts call.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;

public interface GraphBuilder<N, E> {
  Graph2D getGraph();

  Graph2DView getView();

  /** The graph node showing the given model node, or null. */
  Node getNode(N nodeObject);

  /** The model node shown by the given graph node, or null. */
  N getNodeObject(Node node);
}
