package com.intellij.database.diff;

import com.intellij.diff.tools.util.SyncScrollSupport;
import com.intellij.diff.util.Side;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Two tables' data of an HSQLDB database side by side: scrolling the left one scrolls the right one to the row with the same id,
 * though the right table has 20 more rows above it; with synchronization off the right one stays.
 */
class TableSyncScrollSupportTest {
  static {
    // This is set in the static initializer, before any Swing component is built, so the tables
    // can be made without a display.
    System.setProperty("java.awt.headless", "true");
  }

  /**
   * Rows are loaded in id order. The component is sized to 300 by 160 and laid out so the viewport
   * has a real visible area to scroll and measure.
   */
  private static TableDiffEditor editor(Statement s, String table) throws Exception {
    DefaultTableModel model = new DefaultTableModel(new Object[]{"id", "name"}, 0);
    try (ResultSet rs = s.executeQuery("select id, name from " + table + " order by id")) {
      while (rs.next()) model.addRow(new Object[]{rs.getInt(1), rs.getString(2)});
    }
    TableDiffEditor editor = new TableDiffEditor(new JTable(model));
    editor.getComponent().setSize(300, 160);
    editor.getComponent().doLayout();
    editor.getComponent().getViewport().doLayout();
    return editor;
  }

  private static int id(TableDiffEditor editor, int row) {
    return (Integer)editor.getTable().getValueAt(row, 0);
  }

  @Test
  void rightFollowsLeftByRowMapping() throws Exception {
    TableDiffEditor left, right;
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:diff"); Statement s = c.createStatement()) {
      s.execute("create table old_items (id int primary key, name varchar(20))");
      s.execute("create table new_items (id int primary key, name varchar(20))");
      for (int i = 1; i <= 100; i++) s.execute("insert into old_items values (" + i * 10 + ", 'item " + i + "')");
      for (int i = 1; i <= 100; i++) s.execute("insert into new_items values (" + i * 10 + ", 'item " + i + "')");
      // Ids -1 to -20 sort before 10, so every shared id sits 20 rows lower on the right. For
      // example, id 10 is at right row 20.
      for (int i = 1; i <= 20; i++) s.execute("insert into new_items values (" + -i + ", 'new " + i + "')");
      left = editor(s, "old_items");
      right = editor(s, "new_items");
    }
    // This is a one-element array so the anonymous class reads a flag that the test flips later.
    boolean[] enabled = {true};
    SyncScrollSupport.SyncScrollable byId = new SyncScrollSupport.SyncScrollable() {
      @Override public boolean isSyncScrollEnabled() { return enabled[0]; }

      // Maps a row to the row on the other side that holds the same id.
      @Override public int transfer(Side side, int line) {
        TableDiffEditor from = side == Side.LEFT ? left : right, to = side == Side.LEFT ? right : left;
        for (int row = 0; row < to.getTable().getRowCount(); row++) if (id(to, row) == id(from, line)) return row;
        // An id missing on the other side keeps the same row index.
        return line;
      }
    };
    TableSyncScrollSupport.TableViewerSyncScrollSupport support = new TableSyncScrollSupport.TableViewerSyncScrollSupport(left, right, byId);
    left.getScrollingModel().addVisibleAreaListener(support::visibleAreaChanged);
    right.getScrollingModel().addVisibleAreaListener(support::visibleAreaChanged);

    // Scrolls the left table so that row 50 is at the top.
    left.getScrollingModel().scrollVertically(50 * left.getTable().getRowHeight());
    TableDiffSupport l = new TableDiffSupport(left), r = new TableDiffSupport(right);
    // Both sides are sampled a third of the way down their visible area, at the same point in each
    // viewport.
    int third = left.getScrollingModel().getVisibleArea().height / 3;
    int anchor = l.xyToLogicalPosition(new Point(0, left.getScrollingModel().getVerticalScrollOffset() + third)).line;
    int opposite = r.xyToLogicalPosition(new Point(0, right.getScrollingModel().getVerticalScrollOffset() + third)).line;
    assertEquals(id(left, anchor), id(right, opposite));
    // For example, left row 50 holds id 510, which sits at right row 70.
    assertEquals(anchor + 20, opposite);

    // With sync off, scrolling the left table must leave the right offset untouched.
    enabled[0] = false;
    int before = right.getScrollingModel().getVerticalScrollOffset();
    left.getScrollingModel().scrollVertically(0);
    assertEquals(before, right.getScrollingModel().getVerticalScrollOffset());
  }
}
