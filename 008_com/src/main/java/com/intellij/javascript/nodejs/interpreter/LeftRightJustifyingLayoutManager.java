package com.intellij.javascript.nodejs.interpreter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the first child at the left, the second (if any) at the right, each at its preferred width (the first shrinking
 * when they do not fit), both as high as the container.
 */
public class LeftRightJustifyingLayoutManager implements LayoutManager {
  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    for (Component child : parent.getComponents()) {
      Dimension size = child.getPreferredSize();
      width += size.width;
      height = Math.max(height, size.height);
    }
    // The preferred width is the sum of the children's widths and the height is the tallest
    // child's, both plus insets.
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    // The minimum equals the preferred size, so the container asks for room for both children in
    // full.
    return preferredLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right;
    int height = parent.getHeight() - insets.top - insets.bottom;
    Component[] children = parent.getComponents();
    // The right child takes its preferred width capped at the room available; with 300 wide and a
    // preferred 120 it sits at left + 180.
    int rightWidth = children.length > 1 ? Math.min(width, children[1].getPreferredSize().width) : 0;
    if (children.length > 1) {
      children[1].setBounds(insets.left + width - rightWidth, insets.top, rightWidth, height);
    }
    if (children.length > 0) {
      // The left child gets the smaller of its preferred width and what the right child leaves:
      // with 180 left and a preferred 250 it gets 180, and with nothing left it gets 0.
      children[0].setBounds(insets.left, insets.top, Math.min(children[0].getPreferredSize().width, width - rightWidth), height);
    }
  }
}
