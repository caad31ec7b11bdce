// Stand-in for the host IDE's platform: a column of a list table: its name, the value of an item and how it is edited.
package com.intellij.util.ui;

import javax.swing.table.TableCellEditor;

public abstract class ColumnInfo<Item, Aspect> {
  private final String myName;

  public ColumnInfo(String name) { myName = name; }

  public String getName() { return myName; }

  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) { return false; }

  public void setValue(Item item, Aspect value) { }

  public TableCellEditor getEditor(Item item) { return null; }

  /** The class of the column's values. */
  public Class<?> getColumnClass() { return String.class; }

  /** How the column sorts its items, or null when it does not sort. */
  public java.util.Comparator<Item> getComparator() { return null; }

  /** The renderer of the item's cell, or null for the table's own. */
  public javax.swing.table.TableCellRenderer getRenderer(Item item) { return null; }
}
