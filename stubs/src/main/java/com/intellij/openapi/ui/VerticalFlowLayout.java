// Stand-in for the host IDE's platform: a layout stacking components top to bottom, with only the members the parts call.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

public class VerticalFlowLayout implements LayoutManager {
  public static final int TOP = 0;

  private final int myHGap;
  private final int myVGap;
  private final boolean myFillHorizontally;
  private final boolean myFillVertically;

  /**
   * @param fillHorizontally every component takes the full width
   * @param fillVertically   the spare height is shared among the components
   */
  public VerticalFlowLayout() { this(TOP, 5, 5, true, false); }

  public VerticalFlowLayout(int alignment, int hGap, int vGap, boolean fillHorizontally, boolean fillVertically) {
    // The alignment is ignored in this stub, so components start at the top; the platform can also
    // centre them or put them at the bottom.
    myHGap = hGap;
    myVGap = vGap;
    myFillHorizontally = fillHorizontally;
    myFillVertically = fillVertically;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  private Dimension size(Container parent, boolean preferred) {
    List<Component> components = visible(parent);
    int width = 0;
    int height = myVGap * (components.size() + 1);
    for (Component c : components) {
      Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
      width = Math.max(width, d.width);
      height += d.height;
    }
    Insets insets = parent.getInsets();
    return new Dimension(width + 2 * myHGap + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  public void layoutContainer(Container parent) {
    List<Component> components = visible(parent);
    if (components.isEmpty()) return;
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right - 2 * myHGap;
    int total = myVGap * (components.size() + 1);
    for (Component c : components) {
      total += c.getPreferredSize().height;
    }
    int spare = Math.max(0, parent.getHeight() - insets.top - insets.bottom - total);
    int y = insets.top + myVGap;
    int extra = 0;
    if (myFillVertically) extra = spare / components.size();
    for (Component c : components) {
      Dimension d = c.getPreferredSize();
      int w = myFillHorizontally ? width : Math.min(d.width, width);
      c.setBounds(insets.left + myHGap, y, w, d.height + extra);
      y += d.height + extra + myVGap;
    }
  }

  private static List<Component> visible(Container parent) {
    List<Component> result = new ArrayList<>();
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) result.add(c);
    }
    return result;
  }
}
