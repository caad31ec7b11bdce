package com.intellij.database.diff;

import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;

import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * A table side of a diff: its lines are the table's rows, its columns the table's columns.
 */
public class TableDiffSupport implements DiffSupport {
  @NotNull private final TableDiffEditor myEditor;

  public TableDiffSupport(@NotNull TableDiffEditor editor) {
    myEditor = editor;
  }

  @Override
  public @NotNull ScrollingModel getScrollingModel() {
    return myEditor.getScrollingModel();
  }

  /** A point above the rows gives the first row, one below them the last. */
  @Override
  public @NotNull LogicalPosition xyToLogicalPosition(@NotNull Point point) {
    JTable table = myEditor.getTable();
    int row = table.rowAtPoint(point);
    // rowAtPoint gives -1 off the rows. An empty table always yields row 0.
    if (row < 0) row = point.y < 0 || table.getRowCount() == 0 ? 0 : table.getRowCount() - 1;
    // A point outside all columns falls to column 0.
    return new LogicalPosition(row, Math.max(0, table.columnAtPoint(point)));
  }

  @Override
  public @NotNull Point logicalPositionToXY(@NotNull LogicalPosition position) {
    // This is the cell's top-left corner, with intercell spacing included.
    Rectangle cell = myEditor.getTable().getCellRect(position.line, position.column, true);
    return new Point(cell.x, cell.y);
  }

  @Override
  public int getLineHeight(int line) {
    JTable table = myEditor.getTable();
    // Lines out of range get the table's default row height instead of failing.
    return line >= 0 && line < table.getRowCount() ? table.getRowHeight(line) : table.getRowHeight();
  }

  @Override
  public int getHeaderOffset() {
    return myEditor.getHeaderHeight();
  }
}
