package com.intellij.database.view.editors;

import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.schemaEditor.model.DeTableChild;
import com.intellij.database.view.models.TableEditorModel;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of a table: its name and its columns, within what the DBMS's table editor capabilities allow.
 */
public class DatabaseTableEditor extends DatabaseEditorBaseEx {
  private final DatabaseEditorCapabilities.TableEditorCaps myCaps;
  private final TableEditorModel myModel;
  private @Nullable DeObject myEditedItem;
  private JPanel myComponent;

  public DatabaseTableEditor(@NotNull DatabaseEditorState state,
                             @NotNull DatabaseEditorCapabilities.TableEditorCaps caps,
                             @NotNull TableEditorModel model) {
    super(state);
    myCaps = caps;
    myModel = model;
    // Every commit of the table model makes the dialog's validation topic fire.
    model.changeTopic.addListener(state::revalidate);
  }

  public @NotNull DatabaseEditorCapabilities.TableEditorCaps getCaps() {
    return myCaps;
  }

  public @NotNull TableEditorModel getModel() {
    return myModel;
  }

  /**
   * The item being edited (a column, a key), or null.
   */
  public @Nullable DeObject getEditedItem() {
    return myEditedItem;
  }

  @Override
  public @NotNull JComponent getComponent() {
    // Built once on the first call; later calls return the same panel.
    if (myComponent == null) {
      DeTable table = myModel.getObject();
      myComponent = new JPanel(new BorderLayout());
      JPanel name = new JPanel(new BorderLayout());
      name.add(new JLabel("Name:"), BorderLayout.WEST);
      JTextField nameField = new JTextField(table.name);
      // Each text change writes the name into the table object and commits, so validation follows
      // typing.
      nameField.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
          table.name = nameField.getText();
          myModel.commit();
        }
      });
      name.add(nameField, BorderLayout.CENTER);
      myComponent.add(name, BorderLayout.NORTH);
      // Shows the columns present when the panel was built, each as "name type".
      myComponent.add(new JList<>(table.columns.stream().map(c -> c.name + " " + c.dataType).toArray(String[]::new)),
                      BorderLayout.CENTER);
    }
    return myComponent;
  }

  @Override
  public @Nullable ValidationInfo validate() {
    DeTable table = myModel.getObject();
    // The name must hold some non-space character.
    if (StringUtil.isEmptyOrSpaces(table.name)) return new ValidationInfo("Table name is empty");
    Set<String> names = new HashSet<>();
    for (DeColumn column : table.columns) {
      if (StringUtil.isEmptyOrSpaces(column.name)) return new ValidationInfo("Column name is empty");
      // Names are compared exactly, so "id" and "ID" pass while a second "id" is reported; the
      // first duplicate found is the one named.
      if (!names.add(column.name)) return new ValidationInfo("Duplicate column name: " + column.name);
    }
    return null;
  }

  @Override
  public @Nullable DatabaseEditorBaseEx startItemEditing(@NotNull DeObject object) {
    DeTable table = myModel.getObject();
    // Accepts the table itself or a child whose table field is this very table object.
    if (object != table && !(object instanceof DeTableChild && ((DeTableChild)object).table == table)) return null;
    // Selecting the table itself clears the edited item.
    myEditedItem = object == table ? null : object;
    return this;
  }
}
