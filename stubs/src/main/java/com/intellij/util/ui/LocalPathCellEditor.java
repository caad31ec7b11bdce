// Stand-in for the host IDE's platform: edits a table cell holding a local path: a text field with a "..." button.
package com.intellij.util.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.awt.Component;
import java.awt.event.ActionListener;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class LocalPathCellEditor extends AbstractCellEditor implements TableCellEditor {
  private final String myTitle;
  protected ComponentWithBrowseButton<?> myComponent;

  public LocalPathCellEditor(String title, Project project) { myTitle = title; }

  public LocalPathCellEditor(Project project) { this(null, project); }

  /** What the "..." button does: here nothing (the path is typed). */
  protected ActionListener createActionListener(JTable table) { return e -> { }; }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myComponent = new TextFieldWithBrowseButton(new JTextField(value == null ? "" : value.toString()));
    myComponent.addActionListener(createActionListener(table));
    return myComponent;
  }

  @Override
  public Object getCellEditorValue() { return ((JTextField)myComponent.getChildComponent()).getText(); }
}
