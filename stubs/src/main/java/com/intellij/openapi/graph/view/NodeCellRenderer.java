// Stand-in for the host IDE's graph view API: the component that paints a node in a view.
package com.intellij.openapi.graph.view;

import javax.swing.JComponent;

public interface NodeCellRenderer {
  JComponent getRendererComponent(Graph2DView view, NodeRealizer realizer, Object object, boolean selected);
}
