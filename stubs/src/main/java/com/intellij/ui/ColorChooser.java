// Stand-in for the host IDE's platform: the colour chooser dialog; no window is shown here: it is cancelled (null).
package com.intellij.ui;

import java.awt.Color;
import java.awt.Component;

public final class ColorChooser {
  private ColorChooser() { }

  public static Color chooseColor(Component parent, String caption, Color preselectedColor) {
    return java.awt.GraphicsEnvironment.isHeadless() ? null : javax.swing.JColorChooser.showDialog(parent, caption, preselectedColor);
  }
}
