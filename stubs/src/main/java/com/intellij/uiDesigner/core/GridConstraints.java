// Stand-in for the host IDE's form layout: where a component sits in a grid (row, column) and how it fills its cell.
package com.intellij.uiDesigner.core;

public class GridConstraints {
  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_NORTH = 1;
  public static final int ANCHOR_SOUTH = 2;
  public static final int ANCHOR_EAST = 4;
  public static final int ANCHOR_WEST = 8;
  public static final int ANCHOR_NORTHEAST = ANCHOR_NORTH | ANCHOR_EAST;
  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = 3;

  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  public GridConstraints() { }

  /** The cell (row, column), the cells it spans, anchor, fill and size policies; the sizes are the form's hints, not kept. */
  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         java.awt.Dimension minimumSize, java.awt.Dimension preferredSize, java.awt.Dimension maximumSize) {
    // Spans and size policies are dropped in this stub; the platform's constraints keep them for
    // the layout.
    myRow = row;
    myColumn = column;
    myAnchor = anchor;
    myFill = fill;
  }

  /** The same, the cell's content indented by the steps. */
  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         java.awt.Dimension minimumSize, java.awt.Dimension preferredSize, java.awt.Dimension maximumSize, int indent) {
    // The indent is dropped in this stub.
    this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize, maximumSize);
  }

  /** The same, laid out by the parent's layout when useParentLayout. */
  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         java.awt.Dimension minimumSize, java.awt.Dimension preferredSize, java.awt.Dimension maximumSize, int indent,
                         boolean useParentLayout) {
    // useParentLayout is dropped in this stub.
    this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize, maximumSize);
  }

  private int myRow;
  private int myColumn;
  private int myAnchor;
  private int myFill;

  public int getRow() { return myRow; }
  public void setRow(int row) { myRow = row; }
  public int getColumn() { return myColumn; }
  public void setColumn(int column) { myColumn = column; }
  public int getAnchor() { return myAnchor; }
  public void setAnchor(int anchor) { myAnchor = anchor; }
  public int getFill() { return myFill; }
  public void setFill(int fill) { myFill = fill; }
}
