// Stand-in for the host IDE's platform: graphics set-up helpers, with only the members the parts call.
package com.intellij.util.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class GraphicsUtil {
  private GraphicsUtil() {
  }

  /** Antialiased shapes with pure strokes. */
  public static com.intellij.openapi.ui.GraphicsConfig setupAAPainting(Graphics g) {
    com.intellij.openapi.ui.GraphicsConfig config = new com.intellij.openapi.ui.GraphicsConfig(g);
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    return config;
  }

  /** Antialiased text. */
  public static void setupAntialiasing(Graphics g) {
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  }
}
