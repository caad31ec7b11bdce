// Stand-in for the host's graph-drawing library: the view that paints a graph: its background, each edge as a path from node to
// node (the library's edge paths) with an arrow at its target, each node by its realizer's renderer (a box without one); the
// graph's bounds are the library's bounds of its nodes, and Ctrl+C copies the selected nodes (the library's copy action).
package a.k;

import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Paints the background in component coordinates, then edges, then nodes in graph coordinates.
 * Nodes come last, so they cover any edge crossing them.
 */
public class Graph2DViewImpl extends Graph2DView {
  private static final double ARROW_LENGTH = 10;
  private static final int MARGIN = 20;
  private final C myEdgePaths = new C(true);

  public Graph2DViewImpl(Graph2D graph) {
    super(graph);
    JComponent component = getJComponent();
    // The default input map only works while the canvas has focus.
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "copy");
    component.getActionMap().put("copy", new javax.swing.AbstractAction("Copy") {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        copySelection(Toolkit.getDefaultToolkit().getSystemClipboard());
      }
    });
  }

  @Override
  protected JComponent createComponent() {
    return new Canvas();
  }

  /** The graph's nodes with their bounds and selection, as the library's network. */
  private iy network() {
    iy network = new iy();
    Graph2D graph = getGraph2D();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeRealizer r = graph.getRealizer(nc.node());
      // Nodes without a realizer are left out of the bounds and the copy as well.
      if (r == null) continue;
      network.addNode(nc.node(), new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
      if (graph.isSelected(nc.node())) network.setSelected(nc.node(), true);
    }
    return network;
  }

  @Override
  public Rectangle2D getGraphBounds() {
    iy network = network();
    // No nodes give null bounds, which the canvas turns into a margin-only size.
    return network.nodes().isEmpty() ? null : a.b.I.a(network, new a.e.d(network.nodes()));
  }

  /** Puts the selected nodes (with their bounds) on the clipboard, as the library's copy action does. */
  public void copySelection(Clipboard clipboard) {
    new CopyAction(new hr(network(), clipboard)).actionPerformed(null);
  }

  private AffineTransform transform(JComponent component) {
    AffineTransform transform = new AffineTransform();
    // The last translate applies first. For example, with zoom 2, centre (100,50) and a 400x300
    // component, the point (110,50) goes to (10,0), then (20,0), then (220,150).
    transform.translate(component.getWidth() / 2.0, component.getHeight() / 2.0);
    transform.scale(getZoom(), getZoom());
    transform.translate(-getCenter().getX(), -getCenter().getY());
    return transform;
  }

  /** Where the line from the box's centre towards the point leaves the box. */
  private static Point2D border(Rectangle2D box, Point2D towards) {
    double dx = towards.getX() - box.getCenterX();
    double dy = towards.getY() - box.getCenterY();
    // A point at the centre gives no direction, so the centre itself is returned.
    if (dx == 0 && dy == 0) return new Point2D.Double(box.getCenterX(), box.getCenterY());
    // Scales to the nearer side; an axis with no offset never limits it. For a 40x20 box centred
    // at 0,0 and towards (40,10), the scales are 20/40=0.5 and 10/10=1, so the point is (20,5) on
    // the right side.
    double scale = Math.min(dx == 0 ? Double.MAX_VALUE : box.getWidth() / 2 / Math.abs(dx), dy == 0 ? Double.MAX_VALUE : box.getHeight() / 2 / Math.abs(dy));
    return new Point2D.Double(box.getCenterX() + dx * scale, box.getCenterY() + dy * scale);
  }

  private static Rectangle2D box(NodeRealizer r) { return new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight()); }

  private void paintEdges(Graphics2D g) {
    Graph2D graph = getGraph2D();
    g.setColor(Color.GRAY);
    g.setStroke(new BasicStroke(1.5f));
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      NodeRealizer source = graph.getRealizer(ec.edge().source());
      NodeRealizer target = graph.getRealizer(ec.edge().target());
      // Edges with an end lacking a realizer, and edges whose ends share one realizer, are
      // skipped.
      if (source == null || target == null || source == target) continue;
      Point2D from = border(box(source), new Point2D.Double(target.getCenterX(), target.getCenterY()));
      Point2D to = border(box(target), new Point2D.Double(source.getCenterX(), source.getCenterY()));
      P edge = new P();
      GeneralPath path = new GeneralPath();
      myEdgePaths.a(edge, edge.path(), path, from, to);
      g.draw(path);
      // The arrow follows the straight line from 'from' to 'to', whatever shape the drawn path
      // has. Its sides lie 0.4 radians either side of that line and are ARROW_LENGTH long, with
      // the tip on the target's border.
      double angle = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
      Path2D.Double arrow = new Path2D.Double();
      arrow.moveTo(to.getX(), to.getY());
      arrow.lineTo(to.getX() - ARROW_LENGTH * Math.cos(angle - 0.4), to.getY() - ARROW_LENGTH * Math.sin(angle - 0.4));
      arrow.lineTo(to.getX() - ARROW_LENGTH * Math.cos(angle + 0.4), to.getY() - ARROW_LENGTH * Math.sin(angle + 0.4));
      arrow.closePath();
      g.fill(arrow);
    }
  }

  private void paintNodes(Graphics2D g, JComponent canvas, CellRendererPane pane) {
    Graph2D graph = getGraph2D();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      NodeRealizer r = graph.getRealizer(node);
      if (r == null) continue;
      // Rounded to whole pixels, as drawRect and the renderer pane take ints.
      int x = (int)Math.round(r.getX());
      int y = (int)Math.round(r.getY());
      int w = (int)Math.round(r.getWidth());
      int h = (int)Math.round(r.getHeight());
      if (r.getCellRenderer() == null) {
        g.setColor(Color.DARK_GRAY);
        g.drawRect(x, y, w, h);
        continue;
      }
      // The node object is passed as null, unlike the builder, which passes the model object.
      JComponent component = r.getCellRenderer().getRendererComponent(this, r, null, graph.isSelected(node));
      pane.add(component);
      component.setSize(w, h);
      // Lays the component out after setSize, so its children are arranged for the w by h box.
      layOut(component);
      pane.paintComponent(g, component, canvas, x, y, w, h, false);
    }
  }

  /** Lays the component and its children out (the renderer's component is shown in no window). */
  private static void layOut(java.awt.Component c) {
    // Only containers have children to lay out.
    if (!(c instanceof java.awt.Container)) return;
    ((java.awt.Container)c).doLayout();
    for (java.awt.Component child : ((java.awt.Container)c).getComponents()) layOut(child);
  }

  /** The component the graph is painted on; its preferred size holds the whole graph at the current zoom. */
  private final class Canvas extends JComponent implements com.intellij.openapi.actionSystem.DataProvider {
    private final CellRendererPane myRendererPane = new CellRendererPane();

    Canvas() {
      // Renderer components are painted through this pane, which is the canvas's child.
      add(myRendererPane);
      // Opaque holds because the background renderer fills the whole area on every paint.
      setOpaque(true);
    }

    /** The view, for the actions of the view's toolbar. */
    @Override
    public Object getData(String dataId) { return GraphViewUtil.GRAPH_VIEW.is(dataId) ? Graph2DViewImpl.this : null; }

    @Override
    public Dimension getPreferredSize() {
      Rectangle2D bounds = getGraphBounds();
      // An empty graph still gets both margins.
      if (bounds == null) return new Dimension(2 * MARGIN, 2 * MARGIN);
      // For example, bounds 300 wide at zoom 1.5 give ceil(450) + 40 = 490.
      return new Dimension((int)Math.ceil(bounds.getWidth() * getZoom()) + 2 * MARGIN, (int)Math.ceil(bounds.getHeight() * getZoom()) + 2 * MARGIN);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
      // Works on a copy, so the hints and transform set here do not reach the caller's Graphics.
      // The copy is disposed in finally.
      Graphics2D g = (Graphics2D)graphics.create();
      try {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The background is painted before the transform, so it covers the whole component
        // whatever the zoom.
        getBackgroundRenderer().paint(g, 0, 0, getWidth(), getHeight());
        g.transform(transform(this));
        paintEdges(g);
        paintNodes(g, this, myRendererPane);
      }
      finally {
        g.dispose();
      }
    }
  }
}
