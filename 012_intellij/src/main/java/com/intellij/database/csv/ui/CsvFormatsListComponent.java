package com.intellij.database.csv.ui;

import com.intellij.database.csv.CsvFormat;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The list of CSV formats by name, one selected, with each format's unmodified state (as the list was reset, or as last saved):
 * a format differing from the unmodified format of its name is modified, a new one is modified until it is saved.
 */
public class CsvFormatsListComponent {
  private final List<CsvFormat> myFormats = new ArrayList<>();
  /**
   * Keyed by name. A format added by newFormat has no entry until markUnmodified, so it counts as
   * modified.
   */
  private final Map<String, CsvFormat> myUnmodified = new HashMap<>();
  private final boolean myEditNames;
  private final FormatsTableModel myModel = new FormatsTableModel();
  private final JTable myTable = new JTable(myModel);
  /** The row whose name is being edited by editFormatName, and what is told once it is named; -1 for none. */
  private int myNamingRow = -1;
  private Consumer<CsvFormat> myOnNamed;

  /**
   * @param editNames whether the names are edited in the list itself; else only a name asked for by editFormatName is.
   */
  public CsvFormatsListComponent(boolean editNames) {
    myEditNames = editNames;
    myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // A single column of names with no header.
    myTable.setTableHeader(null);
  }

  @NotNull
  public JTable getTable() {
    return myTable;
  }

  /**
   * Shows the formats (unmodified, all of them), the given one selected (else the first).
   */
  public void reset(@NotNull List<CsvFormat> formats, @Nullable CsvFormat selected) {
    myFormats.clear();
    myFormats.addAll(formats);
    myUnmodified.clear();
    // With duplicate names, the later format becomes the unmodified one.
    for (CsvFormat format : formats) myUnmodified.put(format.name, format);
    myModel.fireTableDataChanged();
    // indexOf uses equals. A selected format not in the list gives -1, and an empty list gives
    // index 0 beyond the end; either way nothing is selected.
    int index = selected == null ? 0 : myFormats.indexOf(selected);
    if (index >= 0 && index < myFormats.size()) myTable.getSelectionModel().setSelectionInterval(index, index);
  }

  @NotNull
  public List<CsvFormat> getFormats() {
    return new ArrayList<>(myFormats);
  }

  @Nullable
  public CsvFormat getSelected() {
    int row = myTable.getSelectedRow();
    return row >= 0 && row < myFormats.size() ? myFormats.get(row) : null;
  }

  /**
   * Puts the changed format in place of the format it was changed from, selected as it was.
   */
  public void update(@NotNull CsvFormat format, @NotNull CsvFormat changed) {
    // If two formats are equal, only the first one is replaced.
    int index = myFormats.indexOf(format);
    if (index < 0) return;
    myFormats.set(index, changed);
    myModel.fireTableRowsUpdated(index, index);
  }

  /**
   * Adds a copy of the format under a name no other format of the list has, and selects it.
   */
  @NotNull
  public CsvFormat newFormat(@NotNull CsvFormat template) {
    String name = template.name;
    // The first copy gets " 2". With "CSV" and "CSV 2" already listed, the new name is "CSV 3".
    for (int i = 2; CsvFormat.indexOfFormatNamed(myFormats, name) != -1; i++) name = template.name + " " + i;
    CsvFormat format = template.withName(name);
    myFormats.add(format);
    int index = myFormats.size() - 1;
    myModel.fireTableRowsInserted(index, index);
    myTable.getSelectionModel().setSelectionInterval(index, index);
    return format;
  }

  /**
   * Removes the selected format; the one after it (else before it) is selected.
   */
  public void removeSelected() {
    int row = myTable.getSelectedRow();
    if (row < 0 || row >= myFormats.size()) return;
    // Editing is cancelled first so the open editor cannot write a name into the row index after
    // the rows shift.
    if (myTable.isEditing()) myTable.getCellEditor().cancelCellEditing();
    myFormats.remove(row);
    myModel.fireTableRowsDeleted(row, row);
    // Removing row 2 of 3 selects row 1. Removing the only format leaves next at -1, so nothing is
    // selected.
    int next = Math.min(row, myFormats.size() - 1);
    if (next >= 0) myTable.getSelectionModel().setSelectionInterval(next, next);
  }

  /**
   * Puts the unmodified format of the name back in place of the format of that name.
   */
  public void resetFormat(@NotNull String name) {
    int index = CsvFormat.indexOfFormatNamed(myFormats, name);
    CsvFormat unmodified = myUnmodified.get(name);
    if (index == -1 || unmodified == null) return;
    myFormats.set(index, unmodified);
    myModel.fireTableRowsUpdated(index, index);
  }

  public void markUnmodified(@NotNull CsvFormat format) {
    myUnmodified.put(format.name, format);
  }

  public boolean isModified(@NotNull CsvFormat format) {
    // With no unmodified format of that name, this compares against null and is therefore
    // modified.
    return !format.equals(myUnmodified.get(format.name));
  }

  /**
   * Starts editing the format's name in the list; once a name no other format has is entered, the format is renamed and the
   * renamed format is told to onNamed.
   */
  public void editFormatName(@NotNull CsvFormat format, @NotNull Consumer<CsvFormat> onNamed) {
    int index = myFormats.indexOf(format);
    if (index < 0) return;
    myNamingRow = index;
    myOnNamed = onNamed;
    myTable.getSelectionModel().setSelectionInterval(index, index);
    // Column 0 is the only column. editCellAt opens an editor only because isCellEditable allows
    // myNamingRow.
    myTable.editCellAt(index, 0);
  }

  private class FormatsTableModel extends AbstractTableModel {
    @Override
    public int getRowCount() {
      return myFormats.size();
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
      return myFormats.get(row).name;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      // Without myEditNames, only the row asked for by editFormatName can be edited.
      return myEditNames || row == myNamingRow;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      String name = String.valueOf(value).trim();
      CsvFormat format = myFormats.get(row);
      boolean naming = row == myNamingRow;
      // An empty name, or one another format already has, is dropped, and the naming stays
      // pending. Keeping the same name is accepted.
      if (name.isEmpty() || !name.equals(format.name) && CsvFormat.indexOfFormatNamed(myFormats, name) != -1) return;
      CsvFormat renamed = format.withName(name);
      myFormats.set(row, renamed);
      fireTableRowsUpdated(row, row);
      if (naming) {
        // The state is cleared before the callback, so onNamed may start another editFormatName
        // without that request being wiped out afterwards.
        Consumer<CsvFormat> onNamed = myOnNamed;
        myNamingRow = -1;
        myOnNamed = null;
        onNamed.consume(renamed);
      }
    }
  }
}
