// Stand-in for the host IDE's platform: colour helpers, with only the members the parts call.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
  private ColorUtil() {
  }

  /** The colour of six hexadecimal digits (rrggbb, a leading # allowed). */
  public static Color fromHex(String hex) {
    String digits = hex.startsWith("#") ? hex.substring(1) : hex;
    if (digits.length() != 6) throw new IllegalArgumentException("Not a colour: " + hex);
    return new Color(Integer.parseInt(digits, 16));
  }

  /** The colour with the alpha (0..1). */
  public static Color withAlpha(Color c, double alpha) {
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), (int)Math.round(255 * Math.max(0, Math.min(1, alpha))));
  }

  /** The colour as six hexadecimal digits (rrggbb). */
  public static String toHex(Color c) { return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue()); }

  public static boolean isDark(Color c) {
    return (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue()) < 128;
  }

  /** Readable one on the other: a contrast ratio of relative luminances of at least 3. */
  public static boolean areContrasting(Color c1, Color c2) {
    double l1 = luminance(c1);
    double l2 = luminance(c2);
    return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05) >= 3;
  }

  private static double luminance(Color c) {
    return 0.2126 * linear(c.getRed()) + 0.7152 * linear(c.getGreen()) + 0.0722 * linear(c.getBlue());
  }

  private static double linear(int component) {
    double v = component / 255.0;
    return v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
  }
}
