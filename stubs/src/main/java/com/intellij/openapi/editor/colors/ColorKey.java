// Stand-in for the host IDE's platform: a named color of the color schemes, with its default.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public final class ColorKey {
  private final String myName;
  private final Color myDefaultColor;

  private ColorKey(String name, Color defaultColor) {
    myName = name;
    myDefaultColor = defaultColor;
  }

  public static ColorKey createColorKey(String name, Color defaultColor) {
    return new ColorKey(name, defaultColor);
  }

  public Color getDefaultColor() {
    return myDefaultColor;
  }
}
