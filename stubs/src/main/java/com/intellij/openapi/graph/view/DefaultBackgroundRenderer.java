// Stand-in for the host IDE's graph view API: fills a view's background with one colour.
package com.intellij.openapi.graph.view;

import java.awt.Color;
import java.awt.Graphics2D;

public class DefaultBackgroundRenderer implements BackgroundRenderer {
  private Color myColor = Color.WHITE;

  public Color getColor() { return myColor; }

  public void setColor(Color color) { myColor = color; }

  @Override
  public void paint(Graphics2D g, int x, int y, int width, int height) {
    g.setColor(myColor);
    g.fillRect(x, y, width, height);
  }
}
