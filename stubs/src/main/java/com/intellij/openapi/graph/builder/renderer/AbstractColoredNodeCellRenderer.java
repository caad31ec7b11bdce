// Stand-in for the host IDE's graph view API: a node renderer whose subclass fills a panel per node (tuneNode); a selected node gets
// the selection colour's border.
package com.intellij.openapi.graph.builder.renderer;

import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.ui.CellRendererPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public abstract class AbstractColoredNodeCellRenderer implements NodeCellRenderer {
  private final ModificationTracker myModificationTracker;

  /** The tracker tells when what the nodes show changed. */
  protected AbstractColoredNodeCellRenderer(ModificationTracker modificationTracker) { myModificationTracker = modificationTracker; }

  public abstract void tuneNode(NodeRealizer realizer, JPanel wrapper);

  /** The colour of a selected node's border. */
  public Color getSelectionColor() { return new Color(0x3875D7); }

  @Override
  public JComponent getRendererComponent(Graph2DView view, NodeRealizer realizer, Object object, boolean selected) {
    CellRendererPanel panel = new CellRendererPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(selected ? new LineBorder(getSelectionColor(), 2) : new EmptyBorder(0, 0, 0, 0));
    tuneNode(realizer, panel);
    return panel;
  }
}
