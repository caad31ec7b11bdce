// Stand-in for the host IDE's remote-server framework: a column of a table of rows of type T: its name, a row's value, whether and how it is edited.
package com.intellij.remoteServer.util;

public abstract class Column<T> {
  private final String myName;

  public Column(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract Object getColumnValue(T row);

  public boolean isEditable() {
    return false;
  }

  public void setColumnValue(T row, Object value) {
    throw new UnsupportedOperationException("column " + myName + " is not editable");
  }
}
