package com.intellij.diagram;

import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.util.Key;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Diagram helpers working on the graph side.
 */
public class Utils {
  /** The builder showing a node, kept in the node's user data. */
  public static final Key<GraphBuilder> GRAPH_BUILDER = Key.create("Diagram.GraphBuilder");

  // Space left between the graph and a new node.
  private static final int GAP = 20;

  private Utils() {
  }

  /**
   * Where a new node goes: right of the rightmost node, level with the top of the graph; in an
   * empty graph, the middle of the visible part of the view.
   */
  public static Point getBestPositionForNode(GraphBuilder builder) {
    Graph2D graph = builder.getGraph();
    // Sentinels: if no node has a realizer, right stays MIN_VALUE and the graph counts as empty.
    int right = Integer.MIN_VALUE;
    int top = Integer.MAX_VALUE;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeRealizer r = graph.getRealizer(nc.node());
      if (r == null) continue;
      // Rounding outward keeps the new node clear of the old ones: x 10.5 with width 30 gives
      // right 41, and the new node goes at 61.
      right = Math.max(right, (int)Math.ceil(r.getX() + r.getWidth()));
      top = Math.min(top, (int)Math.floor(r.getY()));
    }
    if (right == Integer.MIN_VALUE) {
      Rectangle visible = builder.getView().getVisibleRect();
      // Integer truncation of the centre; the visible rectangle, not the whole graph.
      return new Point((int)visible.getCenterX(), (int)visible.getCenterY());
    }
    return new Point(right + GAP, top);
  }
}
