// Stand-in for the host IDE's remote-server framework: shows rows in a table through its columns (edited cells go to the columns).
package com.intellij.remoteServer.util;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class JTableWrapper<T, C extends Column<T>> {
  private final JTable myTable;
  private final C[] myColumns;
  private List<T> myRows = new ArrayList<>();

  public JTableWrapper(JTable table, C[] columns) {
    myTable = table;
    myColumns = columns;
    myTable.setModel(new AbstractTableModel() {
      @Override
      public int getRowCount() {
        return myRows.size();
      }

      @Override
      public int getColumnCount() {
        return myColumns.length;
      }

      @Override
      public String getColumnName(int column) {
        return myColumns[column].getName();
      }

      @Override
      public Object getValueAt(int row, int column) {
        return myColumns[column].getColumnValue(myRows.get(row));
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        return myColumns[column].isEditable();
      }

      @Override
      public void setValueAt(Object value, int row, int column) {
        myColumns[column].setColumnValue(myRows.get(row), value);
        fireTableCellUpdated(row, column);
      }
    });
  }

  public void setInputRows(List<T> rows) {
    myRows = new ArrayList<>(rows);
    ((AbstractTableModel)myTable.getModel()).fireTableDataChanged();
  }

  public List<T> getInputRows() {
    return myRows;
  }
}
