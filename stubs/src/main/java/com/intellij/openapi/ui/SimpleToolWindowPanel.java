// Stand-in for the host IDE's platform: the panel of a tool window's tab: its content, with a toolbar along one side.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import javax.swing.JPanel;

public class SimpleToolWindowPanel extends JPanel {
  private final boolean myVertical;

  public SimpleToolWindowPanel(boolean vertical) {
    super(new BorderLayout());
    myVertical = vertical;
  }

  /** Whether the toolbar runs along the top (else along the left). */
  public boolean isVertical() { return myVertical; }
}
