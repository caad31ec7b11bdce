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
