// Stand-in for the host IDE's graph view API: a graph of nodes and edges with realizers and selection, with only the members the parts call.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Edges know their ends; each realizer knows its node. */
public class Graph2D extends com.intellij.openapi.graph.base.Graph {
  private final List<Node> myNodes = new ArrayList<>();
  private final List<Edge> myEdges = new ArrayList<>();
  private final Map<Node, NodeRealizer> myRealizers = new HashMap<>();
  private final Set<Object> mySelected = new HashSet<>();

  public Node createNode() {
    return createNode(new NodeRealizer());
  }

  public Node createNode(NodeRealizer realizer) {
    Node node = new Node();
    myNodes.add(node);
    setRealizer(node, realizer);
    return node;
  }

  public Edge createEdge(Node source, Node target) {
    Edge edge = new Edge(source, target);
    myEdges.add(edge);
    return edge;
  }

  public NodeRealizer getRealizer(Node node) {
    return myRealizers.get(node);
  }

  public void setRealizer(Node node, NodeRealizer realizer) {
    myRealizers.put(node, realizer);
    if (realizer != null) realizer.setNode(node);
  }

  @Override
  public NodeCursor nodes() {
    return new NodeCursor(myNodes);
  }

  @Override
  public EdgeCursor edges() {
    return new EdgeCursor(myEdges);
  }

  public boolean isSelected(Node node) { return mySelected.contains(node); }

  public NodeCursor selectedNodes() {
    return new NodeCursor(myNodes.stream().filter(mySelected::contains).collect(Collectors.toList()));
  }

  public EdgeCursor selectedEdges() {
    return new EdgeCursor(myEdges.stream().filter(mySelected::contains).collect(Collectors.toList()));
  }

  public void setSelected(Node node, boolean selected) {
    select(node, selected);
  }

  public void setSelected(Edge edge, boolean selected) {
    select(edge, selected);
  }

  /** Selects or unselects every node (edges keep their state; bends are not modelled). */
  public void selectAllNodesAndBends(boolean selected) {
    for (Node node : myNodes) {
      select(node, selected);
    }
  }

  private void select(Object item, boolean selected) {
    if (selected) mySelected.add(item);
    else mySelected.remove(item);
  }
}
