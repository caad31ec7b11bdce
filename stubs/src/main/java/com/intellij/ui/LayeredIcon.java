// Stand-in for the host IDE's platform: icons painted over each other, each shifted by its offset.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class LayeredIcon implements Icon {
  private final Icon[] myIcons;
  private final int[] myHShifts;
  private final int[] myVShifts;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myHShifts = new int[layerCount];
    myVShifts = new int[layerCount];
  }

  public void setIcon(Icon icon, int layer) { setIcon(icon, layer, 0, 0); }

  public void setIcon(Icon icon, int layer, int hShift, int vShift) {
    myIcons[layer] = icon;
    myHShifts[layer] = hShift;
    myVShifts[layer] = vShift;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myHShifts[i], y + myVShifts[i]);
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) width = Math.max(width, myHShifts[i] + myIcons[i].getIconWidth());
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) height = Math.max(height, myVShifts[i] + myIcons[i].getIconHeight());
    return height;
  }
}
