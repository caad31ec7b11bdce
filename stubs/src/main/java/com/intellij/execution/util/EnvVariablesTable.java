// Stand-in for the host IDE's platform: an editable table of environment variables (name and value).
package com.intellij.execution.util;

import com.intellij.remoteServer.util.Column;
import com.intellij.remoteServer.util.JTableWrapper;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public class EnvVariablesTable {
  private final JBTable myTable = new JBTable();
  private final JTableWrapper<EnvironmentVariable, Column<EnvironmentVariable>> myWrapper;
  private final List<EnvironmentVariable> myRows = new ArrayList<>();
  private JComponent myComponent;

  @SuppressWarnings("unchecked")
  public EnvVariablesTable() {
    myWrapper = new JTableWrapper<>(myTable, new Column[]{new Column<EnvironmentVariable>("Name") {
      @Override
      public Object getColumnValue(EnvironmentVariable row) {
        return row.getName();
      }

      @Override
      public boolean isEditable() {
        return true;
      }

      @Override
      public void setColumnValue(EnvironmentVariable row, Object value) {
        row.setName((String)value);
      }
    }, new Column<EnvironmentVariable>("Value") {
      @Override
      public Object getColumnValue(EnvironmentVariable row) {
        return row.getValue();
      }

      @Override
      public boolean isEditable() {
        return true;
      }

      @Override
      public void setColumnValue(EnvironmentVariable row, Object value) {
        row.setValue((String)value);
      }
    }});
  }

  public void setValues(List<? extends EnvironmentVariable> values) {
    myRows.clear();
    myRows.addAll(values);
    myWrapper.setInputRows(myRows);
  }

  public List<EnvironmentVariable> getEnvironmentVariables() {
    return new ArrayList<>(myRows);
  }

  public JBTable getTableView() {
    return myTable;
  }

  public JComponent getComponent() {
    if (myComponent == null) {
      myComponent = ToolbarDecorator.createDecorator(myTable)
        .setAddAction(button -> {
          myRows.add(new EnvironmentVariable("", "", false));
          myWrapper.setInputRows(myRows);
        })
        .setRemoveAction(button -> {
          int row = myTable.getSelectedRow();
          if (row < 0) return;
          myRows.remove(row);
          myWrapper.setInputRows(myRows);
        })
        .createPanel();
    }
    return myComponent;
  }

  /** Ends the cell being edited (its value kept). */
  public void stopEditing() {
    if (myTable.isEditing()) myTable.getCellEditor().stopCellEditing();
  }
}
