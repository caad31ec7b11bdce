// Stand-in for the host IDE's graph view API: a presentation model of plain nodes (boxes), no popup menus and no tooltips, told
// the builder it works for.
package com.intellij.openapi.graph.builder.components;

import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphPresentationModel;
import com.intellij.openapi.graph.view.NodeRealizer;

public class BasicGraphPresentationModel<N, E> implements GraphPresentationModel<N, E> {
  private final Graph myGraph;
  private GraphBuilder<N, E> myBuilder;

  public BasicGraphPresentationModel(Graph graph) { myGraph = graph; }

  public Graph getGraph() { return myGraph; }

  public GraphBuilder<N, E> getGraphBuilder() { return myBuilder; }

  @SuppressWarnings("unchecked")
  public void setGraphBuilder(GraphBuilder builder) { myBuilder = builder; }

  @Override
  public NodeRealizer getNodeRealizer(N node) { return new NodeRealizer(); }

  @Override
  public DefaultActionGroup getNodeActionGroup(N node) { return null; }

  @Override
  public String getNodeTooltip(N node) { return null; }
}
