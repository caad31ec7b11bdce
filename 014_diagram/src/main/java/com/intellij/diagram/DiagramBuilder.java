package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

/**
 * Shows a diagram's data model as a graph in a view. The diagram framework's builders are also
 * graph builders (GraphBuilder), which the helpers in DiagramUtils rely on.
 */
public abstract class DiagramBuilder {
  public abstract Project getProject();

  /**
   * The provider's element manager gives the node headers their titles and the node bodies their
   * rows.
   */
  public abstract DiagramProvider getProvider();

  /**
   * The graph and its view hold the nodes' realizers and the visible area.
   */
  public abstract Graph2D getGraph();

  public abstract Graph2DView getView();

  /** The diagram edge shown by the graph edge, or null. */
  public abstract DiagramEdge getEdgeObject(Edge edge);

  /**
   * Node bodies take this scheme's default background, and node headers take its bold font.
   */
  public abstract EditorColorsScheme getColorScheme();

  /** The categories and options the user has switched on. */
  public abstract DiagramState getPresentation();
}
