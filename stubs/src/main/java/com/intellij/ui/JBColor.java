// Stand-in for the host IDE's platform: a colour of the light and the dark theme (this host paints the light one).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor RED = new JBColor(Color.RED, Color.RED);
  public static final JBColor BLUE = new JBColor(Color.BLUE, Color.BLUE);
  public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);

  public JBColor(Color regular, Color dark) { super(regular.getRGB(), true); }

  public JBColor(int rgb, int darkRgb) { super(rgb); }

  /** The theme's colour of the name (this host's theme names none: the default). */
  public static JBColor namedColor(String name, Color defaultColor) { return new JBColor(defaultColor, defaultColor); }
}
