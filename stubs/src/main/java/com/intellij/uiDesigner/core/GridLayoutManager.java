// Stand-in for the host IDE's form layout: a grid of rows and columns; each row is as high as its tallest component and a
// component filling horizontally takes its column's width.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.IdentityHashMap;
import java.util.Map;

public class GridLayoutManager implements LayoutManager2 {
  private final int myRowCount;
  private final int myColumnCount;
  private final Map<Component, GridConstraints> myConstraints = new IdentityHashMap<>();

  public GridLayoutManager(int rowCount, int columnCount) {
    myRowCount = rowCount;
    myColumnCount = columnCount;
  }

  /** A grid with margins and gaps (gaps and same-size hints are the form's; this layout keeps its own). */
  public GridLayoutManager(int rowCount, int columnCount, java.awt.Insets margin, int hGap, int vGap, boolean sameSizeHorizontally,
                           boolean sameSizeVertically) {
    this(rowCount, columnCount);
  }

  public int getRowCount() { return myRowCount; }
  public int getColumnCount() { return myColumnCount; }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (!(constraints instanceof GridConstraints)) throw new IllegalArgumentException("GridConstraints expected: " + constraints);
    myConstraints.put(comp, (GridConstraints)constraints);
  }

  @Override public void addLayoutComponent(String name, Component comp) { }
  @Override public void removeLayoutComponent(Component comp) { myConstraints.remove(comp); }

  private int[][] sizes(Container parent) {
    int[] heights = new int[myRowCount];
    int[] widths = new int[myColumnCount];
    for (Component c : parent.getComponents()) {
      GridConstraints gc = myConstraints.get(c);
      if (gc == null || !c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      heights[gc.getRow()] = Math.max(heights[gc.getRow()], d.height);
      widths[gc.getColumn()] = Math.max(widths[gc.getColumn()], d.width);
    }
    return new int[][]{heights, widths};
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    int[][] sizes = sizes(parent);
    Insets insets = parent.getInsets();
    int h = 0, w = 0;
    for (int v : sizes[0]) h += v;
    for (int v : sizes[1]) w += v;
    return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
  }

  @Override public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }
  @Override public Dimension maximumLayoutSize(Container target) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }
  @Override public float getLayoutAlignmentX(Container target) { return 0; }
  @Override public float getLayoutAlignmentY(Container target) { return 0; }
  @Override public void invalidateLayout(Container target) { }

  @Override
  public void layoutContainer(Container parent) {
    int[][] sizes = sizes(parent);
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right;
    for (Component c : parent.getComponents()) {
      GridConstraints gc = myConstraints.get(c);
      if (gc == null) continue;
      int y = insets.top, x = insets.left;
      for (int r = 0; r < gc.getRow(); r++) y += sizes[0][r];
      for (int col = 0; col < gc.getColumn(); col++) x += sizes[1][col];
      // Horizontal fill takes the parent's width only in a one-column grid; anchors, spans and
      // vertical fill are ignored, unlike the platform's layout, which honours them.
      int w = (gc.getFill() & GridConstraints.FILL_HORIZONTAL) != 0 && myColumnCount == 1 ? width : c.getPreferredSize().width;
      c.setBounds(x, y, w, sizes[0][gc.getRow()]);
    }
  }
}
