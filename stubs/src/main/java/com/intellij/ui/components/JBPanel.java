// Stand-in for the host IDE's platform: a panel.
package com.intellij.ui.components;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class JBPanel<T extends JBPanel> extends JPanel {
  public JBPanel(LayoutManager layout) {
    super(layout);
  }
}
