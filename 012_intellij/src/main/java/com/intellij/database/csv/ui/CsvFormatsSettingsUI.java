package com.intellij.database.csv.ui;

import com.intellij.database.csv.CsvFormat;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.ToolbarDecorator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The CSV formats: their list (with add and remove buttons) and, below it, the editor of the selected format's value separator,
 * quotation mark and header row; an edit changes the selected format in the list.
 */
public class CsvFormatsSettingsUI implements Disposable {
  private final CsvFormatsListComponent myFormatsList;
  private final JTextField myValueSeparator = new JTextField();
  private final JTextField myQuotationMark = new JTextField();
  private final JCheckBox myHeaderRow = new JCheckBox("First row is header");
  private final JPanel myComponent = new JPanel(new BorderLayout());
  /** Set while the editor shows the selected format, so that its fields' changes are not taken as edits. */
  private boolean myShowing;

  /**
   * @param editNames whether the formats' names are edited in the list itself
   */
  public CsvFormatsSettingsUI(boolean editNames, @NotNull Disposable parent, @NotNull CsvFormatUISettings settings) {
    // This UI is disposed together with the parent.
    Disposer.register(parent, this);
    myFormatsList = new CsvFormatsListComponent(editNames);
    // Every selection change refills the editor from the newly selected format.
    myFormatsList.getTable().getSelectionModel().addListSelectionListener(e -> showSelected());
    DocumentListener edited = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        editSelected();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        editSelected();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        editSelected();
      }
    };
    myValueSeparator.getDocument().addDocumentListener(edited);
    myQuotationMark.getDocument().addDocumentListener(edited);
    myHeaderRow.addItemListener(e -> editSelected());
    // Two columns, with as many rows as needed; the checkbox sits alone in the last row.
    JPanel editor = new JPanel(new GridLayout(0, 2));
    editor.add(new JLabel("Value separator:"));
    editor.add(myValueSeparator);
    editor.add(new JLabel("Quotation mark:"));
    editor.add(myQuotationMark);
    editor.add(myHeaderRow);
    myComponent.add(createFormatListDecorator().createPanel(), BorderLayout.CENTER);
    myComponent.add(editor, BorderLayout.SOUTH);
  }

  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }

  /**
   * The toolbar of the formats' list: Add (a copy of the CSV format under a new name), Remove (the selected format).
   */
  @NotNull
  protected ToolbarDecorator createFormatListDecorator() {
    return ToolbarDecorator.createDecorator(myFormatsList.getTable())
      .setAddAction(button -> myFormatsList.newFormat(CsvFormat.CSV))
      .setRemoveAction(button -> myFormatsList.removeSelected())
      .setRemoveActionUpdater(e -> getSelectedFormat() != null);
  }

  @NotNull
  public CsvFormatsListComponent getFormatsListComponent() {
    return myFormatsList;
  }

  @Nullable
  public CsvFormat getSelectedFormat() {
    return myFormatsList.getSelected();
  }

  /**
   * The formats as edited, in the list's order.
   */
  @NotNull
  public List<CsvFormat> getFormats() {
    return myFormatsList.getFormats();
  }

  /**
   * Shows the formats, the given one selected (else the first).
   */
  public void reset(@NotNull List<CsvFormat> formats, @Nullable CsvFormat selected) {
    myFormatsList.reset(formats, selected);
    // Called directly because reset may leave the selection index unchanged, and then no selection
    // event refills the editor.
    showSelected();
  }

  private void showSelected() {
    CsvFormat format = getSelectedFormat();
    // setText fires document events field by field. Without the flag, editSelected would build a
    // format from the new separator and the old quotation mark and write it over the selected
    // format.
    myShowing = true;
    try {
      myValueSeparator.setText(format == null ? "" : format.valueSeparator);
      myQuotationMark.setText(format == null ? "" : format.quotationMark);
      myHeaderRow.setSelected(format != null && format.headerRow);
    }
    finally {
      // Cleared in finally, so a failing listener cannot leave every later edit ignored.
      myShowing = false;
    }
    // With nothing selected, the fields are emptied and disabled.
    myValueSeparator.setEnabled(format != null);
    myQuotationMark.setEnabled(format != null);
    myHeaderRow.setEnabled(format != null);
  }

  private void editSelected() {
    CsvFormat format = getSelectedFormat();
    if (myShowing || format == null) return;
    // The name and row separator are taken from the format, since this editor has no field for
    // either.
    CsvFormat changed = new CsvFormat(format.name, myValueSeparator.getText(), format.rowSeparator, myQuotationMark.getText(),
                                      myHeaderRow.isSelected());
    // Unchanged field values cause no list update.
    if (!changed.equals(format)) myFormatsList.update(format, changed);
  }

  @Override
  public void dispose() {
  }
}
