// Stand-in for the host IDE's platform: a square icon filled with a colour (with a border when asked).
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ColorIcon implements Icon {
  private final int mySize;
  private final Color myColor;
  private final boolean myBorder;

  public ColorIcon(int size, Color color, boolean border) {
    mySize = size;
    myColor = color;
    myBorder = border;
  }

  public ColorIcon(int size, Color color) { this(size, color, false); }

  public Color getIconColor() { return myColor; }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(myColor);
    g.fillRect(x, y, mySize, mySize);
    if (myBorder) {
      g.setColor(Color.GRAY);
      g.drawRect(x, y, mySize - 1, mySize - 1);
    }
  }

  @Override
  public int getIconWidth() { return mySize; }

  @Override
  public int getIconHeight() { return mySize; }
}
