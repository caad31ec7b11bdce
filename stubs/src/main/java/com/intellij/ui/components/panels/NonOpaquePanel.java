// Stand-in for the host IDE's platform: a panel that paints no background of its own.
package com.intellij.ui.components.panels;

import java.awt.LayoutManager;
import javax.swing.JPanel;

public class NonOpaquePanel extends JPanel {
  public NonOpaquePanel(LayoutManager layout) {
    super(layout);
    setOpaque(false);
  }
}
