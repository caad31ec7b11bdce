// Stand-in for the host IDE's graph view API: the Swing view showing a Graph2D, with only the members the parts call.
package com.intellij.openapi.graph.view;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class Graph2DView {
  private final Graph2D myGraph;
  private final JComponent myComponent = new JPanel(null);
  private Point2D myCenter = new Point2D.Double();

  public Graph2DView(Graph2D graph) {
    myGraph = graph;
  }

  public JComponent getJComponent() {
    return myComponent;
  }

  public Rectangle getVisibleRect() {
    return myComponent.getVisibleRect();
  }

  public void setCenter(double x, double y) {
    myCenter = new Point2D.Double(x, y);
  }
}
