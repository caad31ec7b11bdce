// Stand-in for the host IDE's platform: a border of lines of given thickness per side, with only the members the parts call.
package com.intellij.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class CustomLineBorder implements Border {
  private final Color myColor;
  private final Insets myInsets;

  public CustomLineBorder(Color color, int top, int left, int bottom, int right) {
    myColor = color;
    myInsets = new Insets(top, left, bottom, right);
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Color old = g.getColor();
    g.setColor(myColor);
    g.fillRect(x, y, width, myInsets.top);
    g.fillRect(x, y + height - myInsets.bottom, width, myInsets.bottom);
    g.fillRect(x, y, myInsets.left, height);
    g.fillRect(x + width - myInsets.right, y, myInsets.right, height);
    g.setColor(old);
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return (Insets)myInsets.clone();
  }

  @Override
  public boolean isBorderOpaque() {
    return true;
  }
}
