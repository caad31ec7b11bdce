/*
 * Provides a list editor: a table of items with add, edit and remove toolbar buttons, where each
 * change is made in a modal settings dialog that the subclass builds. The items live in a private
 * copy made by setItems. The add, edit and remove actions change that list, push it back into the
 * table wrapper and, after an add or edit, select the affected row. Subclasses supply new items,
 * clones and the dialog content, and may mark rows read-only through isEditable, which greys their
 * text and disables edit and remove.
 */
package com.intellij.docker.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.remoteServer.util.Column;
import com.intellij.remoteServer.util.JTableWrapper;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

public abstract class TableWithCardEditor<T, C extends Column<T>> {
  private final JBTable myTable = new JBTable() {
    @NotNull
    @Override
    public Component prepareRenderer(@NotNull TableCellRenderer renderer, int row, int column) {
      // Only default renderers are recoloured; rows that isEditable rejects are drawn in the
      // inactive text colour.
      if (renderer instanceof DefaultTableCellRenderer) {
        ((DefaultTableCellRenderer)renderer).setForeground(TableWithCardEditor.this.isEditable(row) ? UIUtil.getActiveTextColor() : UIUtil.getInactiveTextColor());
      }
      return super.prepareRenderer(renderer, row, column);
    }
  };
  private final JTableWrapper<T, C> myTableWrapper;
  private final JPanel myPanel;

  private List<T> myItems;

  public TableWithCardEditor(C[] columns) {
    myTableWrapper = new JTableWrapper<>(myTable, columns);

    // Shared by the edit and remove buttons: they are enabled only when every selected row is
    // editable, and with no selection the loop is skipped and the result is true.
    AnActionButtonUpdater editActionUpdater = e -> {
      for (int row : myTable.getSelectedRows()) {
        if (!isEditable(row)) {
          return false;
        }
      }
      return true;
    };

    myPanel = ToolbarDecorator.createDecorator(myTable)
      .setAddAction(new AnActionButtonRunnable() {
        @Override
        public void run(AnActionButton button) {
          addItem();
        }
      }).setEditAction(new AnActionButtonRunnable() {
        @Override
        public void run(AnActionButton button) {
          editItem();
        }
      }).setRemoveAction(new AnActionButtonRunnable() {
        @Override
        public void run(AnActionButton button) {
          removeItem();
        }
      }).setEditActionUpdater(editActionUpdater)
      .setRemoveActionUpdater(editActionUpdater)
      .createPanel();
    myPanel.setPreferredSize(new Dimension(-1, 200));
  }

  protected boolean isEditable(int row) {
    return true;
  }

  public JPanel getPanel() {
    return myPanel;
  }

  private void addItem() {
    T item = createItem();
    // On cancel the new item is dropped and the list stays unchanged; setItems must have been
    // called first, since the list is used here.
    if (!ShowSettingsUtil.getInstance().editConfigurable(myPanel, createItemConfigurable(item))) return;

    myItems.add(item);
    // Selects the appended row; with 3 items, the new item sits at index 3.
    update(myItems.size() - 1);
  }

  private void editItem() {
    int selectedRow = myTable.getSelectedRow();
    // -1 means nothing is selected; with a multi-row selection only the lowest selected row is
    // edited.
    if (selectedRow == -1) return;

    T item = myItems.get(selectedRow);
    // The dialog edits a clone, so a cancelled dialog leaves the stored item untouched; the clone
    // replaces it only on OK.
    T clone = cloneItem(item);
    if (!ShowSettingsUtil.getInstance().editConfigurable(myPanel, createItemConfigurable(clone))) return;

    myItems.set(selectedRow, clone);
    update(selectedRow);
  }

  private void removeItem() {
    int selectedRow = myTable.getSelectedRow();
    if (selectedRow == -1) return;

    myItems.remove(selectedRow);
    update();
  }

  private void update() {
    myTableWrapper.setInputRows(myItems);
  }

  /**
   * Rebuilds the table rows first, then selects row i alone.
   */
  private void update(int i) {
    update();
    myTable.getSelectionModel().setSelectionInterval(i, i);
  }

  public void setEnabled(boolean enabled) {
    myTable.setEnabled(enabled);
  }

  public void setItems(List<T> items) {
    // Copies the list, so adds and removes never change the caller's list.
    myItems = new ArrayList<>(items);
    update();
  }

  public List<T> getItems() {
    // Returns the internal list itself, so it reflects every change made through the table.
    return myItems;
  }

  protected abstract T createItem();

  protected abstract T cloneItem(T item);

  protected abstract Configurable createItemConfigurable(T item);
}
