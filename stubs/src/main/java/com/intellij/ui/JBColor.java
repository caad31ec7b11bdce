// Stand-in for the host IDE's platform: a colour of the light and the dark theme (this host paints the light one).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor RED = new JBColor(Color.RED, Color.RED);
  public static final JBColor BLUE = new JBColor(Color.BLUE, Color.BLUE);

  public JBColor(Color regular, Color dark) { super(regular.getRGB(), true); }
}
