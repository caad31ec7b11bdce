// Stand-in for the host IDE's graph view API: makes graphs, the views that paint them (the graph library's view, which draws edges
// and measures node bounds with the library's helpers) and the views' backgrounds.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.view.DefaultBackgroundRenderer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;

public class GraphManager {
  /**
   * A single manager shared by all callers.
   */
  private static final GraphManager INSTANCE = new GraphManager();

  public static GraphManager getGraphManager() { return INSTANCE; }

  public Graph2D createGraph2D() { return new Graph2D(); }

  /**
   * Views are always Graph2DViewImpl.
   */
  public Graph2DView createGraph2DView(Graph2D graph) { return new a.k.Graph2DViewImpl(graph); }

  /**
   * The view is not used, and each call gives a new renderer.
   */
  public DefaultBackgroundRenderer createDefaultBackgroundRenderer(Graph2DView view) { return new DefaultBackgroundRenderer(); }
}
