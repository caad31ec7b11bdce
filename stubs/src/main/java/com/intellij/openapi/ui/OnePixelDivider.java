// Stand-in for the host IDE's platform: the colour of the one-pixel dividers between panels.
package com.intellij.openapi.ui;

import com.intellij.ui.JBColor;

import java.awt.Color;

public final class OnePixelDivider {
  public static final Color BACKGROUND = new JBColor(new Color(0xCDCDCD), new Color(0x323232));

  private OnePixelDivider() { }
}
