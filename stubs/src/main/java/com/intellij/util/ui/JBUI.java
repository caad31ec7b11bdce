// Stand-in for the host IDE's platform: scaled UI sizes and borders, with only the members the parts call.
package com.intellij.util.ui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class JBUI {
  private JBUI() {
  }

  public static java.awt.Insets insets(int all) { return new java.awt.Insets(all, all, all, all); }

  /** The scale of a font of the size against the default font size (12). */
  public static float getFontScale(float fontSize) { return fontSize / 12f; }

  public static final class Borders {
    private Borders() {
    }

    public static Border empty() {
      return new EmptyBorder(0, 0, 0, 0);
    }
  }
}
