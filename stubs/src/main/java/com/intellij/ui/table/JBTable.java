// Stand-in for the host IDE's platform: a table (with the text it shows while empty).
package com.intellij.ui.table;

import com.intellij.util.ui.StatusText;

import javax.swing.JTable;

public class JBTable extends JTable {
  private final StatusText myEmptyText = new StatusText();

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  /** Whether the column headers are shown. */
  public void setShowColumns(boolean show) {
    if (!show) setTableHeader(null);
  }
}
