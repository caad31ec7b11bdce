// Stand-in for the host IDE's graph view API: paints the background of a view.
package com.intellij.openapi.graph.view;

import java.awt.Graphics2D;

public interface BackgroundRenderer {
  void paint(Graphics2D g, int x, int y, int width, int height);
}
