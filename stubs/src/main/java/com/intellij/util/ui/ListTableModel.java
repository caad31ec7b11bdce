// Stand-in for the host IDE's platform: a table model over a list of items, one row each, with columns of ColumnInfo.
package com.intellij.util.ui;

import java.util.List;
import javax.swing.table.AbstractTableModel;

public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo<Item, ?>[] myColumns;
  private final List<Item> myItems;

  public ListTableModel(ColumnInfo<Item, ?>[] columns, List<Item> items) {
    myColumns = columns;
    myItems = items;
  }

  /** The items (a copy) sorted by the column's comparator in the order (as when the user sorts by that column). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public ListTableModel(ColumnInfo[] columns, List<Item> items, int selectedColumn, javax.swing.SortOrder order) {
    this((ColumnInfo<Item, ?>[])columns, new java.util.ArrayList<>(items));
    java.util.Comparator<Item> comparator = columns[selectedColumn].getComparator();
    if (comparator != null && order != javax.swing.SortOrder.UNSORTED) {
      myItems.sort(order == javax.swing.SortOrder.DESCENDING ? comparator.reversed() : comparator);
    }
  }

  public List<Item> getItems() { return myItems; }

  public ColumnInfo<Item, ?>[] getColumnInfos() { return myColumns; }

  public Item getItem(int row) { return myItems.get(row); }

  public void addRow(Item item) {
    myItems.add(item);
    fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
  }

  public void removeRow(int row) {
    myItems.remove(row);
    fireTableRowsDeleted(row, row);
  }

  @Override public int getRowCount() { return myItems.size(); }
  @Override public int getColumnCount() { return myColumns.length; }
  @Override public String getColumnName(int column) { return myColumns[column].getName(); }
  @Override public Class<?> getColumnClass(int column) { return myColumns[column].getColumnClass(); }
  @Override public Object getValueAt(int row, int column) { return myColumns[column].valueOf(myItems.get(row)); }
  @Override public boolean isCellEditable(int row, int column) { return myColumns[column].isCellEditable(myItems.get(row)); }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    ((ColumnInfo<Item, Object>)myColumns[column]).setValue(myItems.get(row), value);
    fireTableCellUpdated(row, column);
  }
}
