// Stand-in for the host IDE's graph view API: graph helpers, with only the members the parts call.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public final class GraphUtil {
  // Room around the graph inside a popup.
  private static final int POPUP_MARGIN = 20;

  private GraphUtil() {
  }

  /** The model nodes of the selected graph nodes, in graph order. */
  public static <N> ArrayList<N> getSelectedNodes(GraphBuilder<N, ?> builder) {
    ArrayList<N> result = new ArrayList<>();
    for (NodeCursor nc = builder.getGraph().selectedNodes(); nc.ok(); nc.next()) {
      N nodeObject = builder.getNodeObject(nc.node());
      if (nodeObject != null) {
        result.add(nodeObject);
      }
    }
    return result;
  }

  /** The size of the box around all node realizers; 0 x 0 for an empty graph. */
  public static Dimension calcGraphSize(GraphBuilder<?, ?> builder) {
    Rectangle2D box = null;
    for (NodeCursor nc = builder.getGraph().nodes(); nc.ok(); nc.next()) {
      NodeRealizer r = builder.getGraph().getRealizer(nc.node());
      if (r == null) continue;
      Rectangle2D rect = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
      if (box == null) box = rect;
      else box.add(rect);
    }
    return box == null ? new Dimension() : new Dimension((int)Math.ceil(box.getWidth()), (int)Math.ceil(box.getHeight()));
  }

  /** Sizes the popup to hold the whole graph; false, leaving the popup alone, for an empty graph. */
  public static boolean setBestPopupSizeForGraph(JBPopup popup, GraphBuilder<?, ?> builder) {
    Dimension size = calcGraphSize(builder);
    if (size.width == 0 || size.height == 0) return false;
    popup.setSize(new Dimension(size.width + 2 * POPUP_MARGIN, size.height + 2 * POPUP_MARGIN));
    return true;
  }
}
