// Stand-in for the host IDE's platform: a table over a list table model, each column edited by its ColumnInfo's editor.
package com.intellij.ui.table;

import com.intellij.util.ui.ListTableModel;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TableView<Item> extends JTable {
  public TableView() { }

  public void setModelAndUpdateColumns(ListTableModel<Item> model) { setModel(model); }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() { return (ListTableModel<Item>)getModel(); }

  /** Ends the edit in progress, keeping what was typed. */
  public void stopEditing() {
    TableCellEditor editor = getCellEditor();
    if (editor != null) editor.stopCellEditing();
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    ListTableModel<Item> model = getListTableModel();
    TableCellEditor editor = model.getColumnInfos()[convertColumnIndexToModel(column)].getEditor(model.getItem(convertRowIndexToModel(row)));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
