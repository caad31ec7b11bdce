// Stand-in for the host IDE's platform: a table over a list table model, each column edited by its ColumnInfo's editor.
package com.intellij.ui.table;

import com.intellij.util.ui.ListTableModel;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TableView<Item> extends JTable {
  public TableView() { }

  public TableView(ListTableModel<Item> model) { super(model); }

  /** The item of the selected row, or null. */
  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getListTableModel().getItem(convertRowIndexToModel(row));
  }

  /** The renderer the column's ColumnInfo gives for the row's item, else the table's. */
  @Override
  public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column) {
    if (!(getModel() instanceof ListTableModel)) return super.getCellRenderer(row, column);
    ListTableModel<Item> model = getListTableModel();
    javax.swing.table.TableCellRenderer renderer =
      model.getColumnInfos()[convertColumnIndexToModel(column)].getRenderer(model.getItem(convertRowIndexToModel(row)));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  /**
   * Only sets the model in this stub; the platform's table also sizes the columns from their
   * ColumnInfos.
   */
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
