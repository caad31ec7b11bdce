package com.intellij.database.diff;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.project.Project;

import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a table diff: a table in a scroll pane, scrolled like an editor.
 */
public class TableDiffEditor {
  @NotNull private final JTable myTable;
  @NotNull private final JScrollPane myScrollPane;
  @NotNull private final TableScrollingModel myScrollingModel = new TableScrollingModel();

  public TableDiffEditor(@NotNull JTable table) {
    myTable = table;
    // The table is wrapped once, and the scrolling model works on this pane's viewport.
    myScrollPane = new JScrollPane(table);
  }

  public @NotNull JTable getTable() {
    return myTable;
  }

  public @NotNull JScrollPane getComponent() {
    return myScrollPane;
  }

  public @NotNull TableScrollingModel getScrollingModel() {
    return myScrollingModel;
  }

  /** The height of the table's header, 0 without one. */
  public int getHeaderHeight() {
    // The preferred height is used, so the value does not wait on the header being laid out.
    return myTable.getTableHeader() == null ? 0 : myTable.getTableHeader().getPreferredSize().height;
  }

  /**
   * The scrolling of the table's viewport; its visible area events come from a fake editor that stands for this table.
   */
  public class TableScrollingModel implements ScrollingModel {
    /**
     * Only the scrolling model is real, and it points back to this model. The document, project
     * and caret model are null.
     */
    private final Editor myFakeEditor = new Editor() {
      @Override public Document getDocument() { return null; }
      @Override public Project getProject() { return null; }
      @Override public CaretModel getCaretModel() { return null; }
      @Override public ScrollingModel getScrollingModel() { return TableScrollingModel.this; }
    };

    public @NotNull Editor getFakeEditor() {
      return myFakeEditor;
    }

    private JViewport viewport() {
      return myScrollPane.getViewport();
    }

    @Override
    public Rectangle getVisibleArea() {
      return viewport().getViewRect();
    }

    @Override
    public void scrollVertically(int scrollOffset) {
      Rectangle view = viewport().getViewRect();
      // The offset is clamped to 0 through table height minus view height. For example, a
      // 1000-pixel table in a 300-pixel view scrolls to at most 700. A table shorter than the view
      // gives 0.
      int max = Math.max(0, myTable.getHeight() - view.height);
      viewport().setViewPosition(new Point(view.x, Math.max(0, Math.min(scrollOffset, max))));
    }

    @Override
    public void scrollHorizontally(int scrollOffset) {
      Rectangle view = viewport().getViewRect();
      // The same clamping applies along the width. Only x changes and y stays.
      int max = Math.max(0, myTable.getWidth() - view.width);
      viewport().setViewPosition(new Point(Math.max(0, Math.min(scrollOffset, max)), view.y));
    }

    @Override
    public void scrollToCaret(ScrollType scrollType) {
      int row = myTable.getSelectedRow();
      // Without a selected row nothing scrolls. Without a selected column, the row's first column
      // is shown.
      if (row >= 0) myTable.scrollRectToVisible(myTable.getCellRect(row, Math.max(0, myTable.getSelectedColumn()), true));
    }

    /** The listener hears each move of the viewport with the area before and after it. */
    @Override
    public void addVisibleAreaListener(VisibleAreaListener listener) {
      // Each listener keeps its own last area, starting from the area at registration. The
      // one-element array lets the lambda update it.
      Rectangle[] last = {getVisibleArea()};
      viewport().addChangeListener(e -> {
        Rectangle now = getVisibleArea();
        // Change events that leave the visible area as it was are dropped, so listeners hear only
        // real moves.
        if (now.equals(last[0])) return;
        Rectangle old = last[0];
        last[0] = now;
        listener.visibleAreaChanged(new VisibleAreaEvent(myFakeEditor, old, now));
      });
    }
  }
}
