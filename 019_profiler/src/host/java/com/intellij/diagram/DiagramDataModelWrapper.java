// Stand-in for the host IDE's diagram framework: a diagram's data model as the graph builder's data model (nodes, and edges from
// their source to their target).
package com.intellij.diagram;

import com.intellij.openapi.graph.builder.GraphDataModel;

import java.util.ArrayList;
import java.util.Collection;

public class DiagramDataModelWrapper extends GraphDataModel<DiagramNode<?>, DiagramEdge<?>> {
  private final DiagramDataModel myModel;

  public DiagramDataModelWrapper(DiagramDataModel model) { myModel = model; }

  public DiagramDataModel getModel() { return myModel; }

  @Override
  @SuppressWarnings("unchecked")
  public Collection<DiagramNode<?>> getNodes() { return new ArrayList<>(myModel.getNodes()); }

  @Override
  @SuppressWarnings("unchecked")
  public Collection<DiagramEdge<?>> getEdges() { return new ArrayList<>(myModel.getEdges()); }

  @Override
  public DiagramNode<?> getSourceNode(DiagramEdge<?> edge) { return edge.getSource(); }

  @Override
  public DiagramNode<?> getTargetNode(DiagramEdge<?> edge) { return edge.getTarget(); }
}
