// Stand-in for the host IDE's graph view API: the Swing view showing a Graph2D, with only the members the parts call.
package com.intellij.openapi.graph.view;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class Graph2DView {
  private final Graph2D myGraph;
  private final JComponent myComponent;
  private Point2D myCenter = new Point2D.Double();
  private double myZoom = 1;
  private boolean myFitContentOnResize = true;
  private BackgroundRenderer myBackgroundRenderer = new DefaultBackgroundRenderer();

  public Graph2DView(Graph2D graph) {
    myGraph = graph;
    myComponent = createComponent();
    myComponent.putClientProperty(Graph2DView.class, this);
  }

  /** The component showing the graph (a plain panel; a view that paints the graph makes its own). */
  protected JComponent createComponent() { return new JPanel(null); }

  public Graph2D getGraph2D() { return myGraph; }

  public double getZoom() { return myZoom; }

  public void setZoom(double zoom) { myZoom = zoom; }

  /** The point of the graph shown in the middle of the component. */
  public Point2D getCenter() { return myCenter; }

  public boolean getFitContentOnResize() { return myFitContentOnResize; }

  public void setFitContentOnResize(boolean fitContentOnResize) { myFitContentOnResize = fitContentOnResize; }

  public BackgroundRenderer getBackgroundRenderer() { return myBackgroundRenderer; }

  public void setBackgroundRenderer(BackgroundRenderer renderer) { myBackgroundRenderer = renderer; }

  /** The box around all node realizers, or null for an empty graph. */
  public java.awt.geom.Rectangle2D getGraphBounds() {
    java.awt.geom.Rectangle2D box = null;
    for (com.intellij.openapi.graph.base.NodeCursor nc = myGraph.nodes(); nc.ok(); nc.next()) {
      NodeRealizer r = myGraph.getRealizer(nc.node());
      if (r == null) continue;
      java.awt.geom.Rectangle2D rect = new java.awt.geom.Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
      if (box == null) box = rect;
      else box.add(rect);
    }
    return box;
  }

  /** Centres the graph and zooms so that all of it shows in the component (never above 100%). */
  public void fitContent() {
    java.awt.geom.Rectangle2D box = getGraphBounds();
    if (box == null) return;
    setCenter(box.getCenterX(), box.getCenterY());
    int width = myComponent.getWidth() > 0 ? myComponent.getWidth() : myComponent.getPreferredSize().width;
    int height = myComponent.getHeight() > 0 ? myComponent.getHeight() : myComponent.getPreferredSize().height;
    if (width <= 0 || height <= 0 || box.getWidth() <= 0 || box.getHeight() <= 0) return;
    myZoom = Math.min(1, Math.min(width / box.getWidth(), height / box.getHeight()));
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
