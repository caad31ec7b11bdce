// Stand-in for the host IDE's platform: a blank icon of a size.
package com.intellij.util.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class EmptyIcon implements Icon {
  public static final Icon ICON_16 = new EmptyIcon(16, 16);
  private final int myWidth;
  private final int myHeight;

  protected EmptyIcon(int width, int height) { myWidth = width; myHeight = height; }

  public static EmptyIcon create(int size) { return new EmptyIcon(size, size); }

  public static EmptyIcon create(int width, int height) { return new EmptyIcon(width, height); }

  /** A blank icon of the other icon's size. */
  public static EmptyIcon create(Icon base) { return new EmptyIcon(base.getIconWidth(), base.getIconHeight()); }

  @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
  @Override public int getIconWidth() { return myWidth; }
  @Override public int getIconHeight() { return myHeight; }
}
