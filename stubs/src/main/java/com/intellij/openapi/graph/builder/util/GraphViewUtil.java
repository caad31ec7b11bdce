// Stand-in for the host IDE's graph view API: view helpers and the print/export mode flags, with only the members the parts call.
package com.intellij.openapi.graph.builder.util;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.NodeRealizer;

public final class GraphViewUtil {
  // Set while the graph is printed or exported to an image, cleared afterwards.
  private static volatile boolean ourPrintMode;
  private static volatile boolean ourExportMode;

  private GraphViewUtil() {
  }

  /** A realizer whose node the renderer paints. */
  public static NodeRealizer createNodeRealizer(String name, com.intellij.openapi.graph.view.NodeCellRenderer renderer) {
    return new NodeRealizer() {
      @Override
      public com.intellij.openapi.graph.view.NodeCellRenderer getCellRenderer() { return renderer; }

      @Override
      public String toString() { return name; }
    };
  }

  /** The key under which a graph view's component gives its view (and a toolbar's actions find it). */
  public static final com.intellij.openapi.actionSystem.DataKey<com.intellij.openapi.graph.view.Graph2DView> GRAPH_VIEW =
    com.intellij.openapi.actionSystem.DataKey.create("Graph2DView");

  /** The actions of a graph view's toolbar: zoom in, zoom out, fit the content (on the view of the event's data). */
  public static com.intellij.openapi.actionSystem.DefaultActionGroup getCommonToolbarActions() {
    com.intellij.openapi.actionSystem.DefaultActionGroup group = new com.intellij.openapi.actionSystem.DefaultActionGroup();
    group.add(new ViewAction("Zoom In", view -> view.setZoom(view.getZoom() * 1.25)));
    group.add(new ViewAction("Zoom Out", view -> view.setZoom(view.getZoom() / 1.25)));
    group.add(new ViewAction("Fit Content", com.intellij.openapi.graph.view.Graph2DView::fitContent));
    return group;
  }

  private static final class ViewAction extends com.intellij.openapi.actionSystem.AnAction {
    private final java.util.function.Consumer<com.intellij.openapi.graph.view.Graph2DView> myChange;

    ViewAction(String text, java.util.function.Consumer<com.intellij.openapi.graph.view.Graph2DView> change) {
      super(text);
      myChange = change;
    }

    @Override
    public void update(com.intellij.openapi.actionSystem.AnActionEvent e) { e.getPresentation().setEnabled(e.getData(GRAPH_VIEW) != null); }

    @Override
    public void actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent e) {
      com.intellij.openapi.graph.view.Graph2DView view = e.getData(GRAPH_VIEW);
      if (view == null) return;
      myChange.accept(view);
      view.getJComponent().repaint();
    }
  }

  public static boolean isPrintMode() {
    return ourPrintMode;
  }

  public static boolean isExportMode() {
    return ourExportMode;
  }

  /** Makes the node the only selected one and centres the view on it; does nothing if the graph does not show it. */
  public static <N> void navigateTo(N nodeObject, GraphBuilder<N, ?> builder) {
    Node node = builder.getNode(nodeObject);
    if (node == null) return;
    Graph2D graph = builder.getGraph();
    graph.selectAllNodesAndBends(false);
    graph.setSelected(node, true);
    NodeRealizer realizer = graph.getRealizer(node);
    if (realizer != null) {
      builder.getView().setCenter(realizer.getCenterX(), realizer.getCenterY());
    }
  }
}
