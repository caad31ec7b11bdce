// Stand-in for the host IDE's platform: rendering hints set on a graphics, put back by restore.
package com.intellij.openapi.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class GraphicsConfig {
  private final Graphics2D myG;
  private final RenderingHints myHints;

  public GraphicsConfig(Graphics g) {
    myG = (Graphics2D)g;
    myHints = (RenderingHints)myG.getRenderingHints().clone();
  }

  public GraphicsConfig restore() {
    myG.setRenderingHints(myHints);
    return this;
  }
}
