// Stand-in for the host IDE's platform: a panel used as a renderer, with only the members the parts call.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.JPanel;

public class CellRendererPanel extends JPanel {
  private Color myForcedBackground;

  /** A background that wins over the one set by the look and feel; null drops it. */
  public void setForcedBackground(Color background) {
    myForcedBackground = background;
  }

  @Override
  public Color getBackground() {
    return myForcedBackground != null ? myForcedBackground : super.getBackground();
  }
}
