package com.intellij.database.csv.ui;

import backend.start.Start;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The list of CSV formats kept in the database settings, as the selection form backed by them shows it (nothing in the first
 * commit shows the form yet: it is made here as its dialog would make it): its buttons and the save menu's items clicked.
 */
class CsvFormatsSelectionUITest {
  @TempDir Path dir;
  private final com.intellij.openapi.Disposable myDisposable = Disposer.newDisposable();
  private CsvFormatsSelectionUI myForm;

  @BeforeEach
  void setUp() {
    Start.boot(dir);
    // The stored list is reset before the form reads it, so each test starts from CSV, TSV with
    // CSV selected.
    DatabaseSettings.getSettings().setCsvFormats(List.of(CsvFormat.CSV, CsvFormat.TSV));
    myForm = CsvFormatsSelectionUI.createDatabaseSettingsBackedForm(myDisposable);
  }

  @AfterEach
  void tearDown() {
    Disposer.dispose(myDisposable);
  }

  private static <T extends Component> T find(Component root, Class<T> type, Condition<? super T> condition) {
    return UIUtil.uiTraverser(root).filter(type).find(condition);
  }

  private JButton button(String text) {
    return find(myForm.getComponent(), JButton.class, b -> b.getText().equals(text));
  }

  private JButton saveButton() {
    return find(myForm.getComponent(), JButton.class, b -> b.getIcon() == AllIcons.Actions.Menu_saveall);
  }

  /** Clicks the save button and gives the item of its menu. */
  private JMenuItem saveItem(String text) {
    JButton save = saveButton();
    save.doClick();
    // The menu is read from the button's client property after the click.
    JPopupMenu menu = (JPopupMenu)save.getClientProperty(JPopupMenu.class);
    return find(menu, JMenuItem.class, i -> i.getText().equals(text));
  }

  private List<String> names() {
    return myForm.getFormats().stream().map(f -> f.name).toList();
  }

  private JTable table() {
    return myForm.getFormatsListComponent().getTable();
  }

  @Test
  void formatsAreListedAddedRemovedSelectedAndSaved() {
    assertEquals(List.of("CSV", "TSV"), names());
    assertEquals("CSV", myForm.getSelectedFormat().name);
    button("Add").doClick();
    // Add appends a format named after the selected one with a number ("CSV 2") and selects it.
    assertEquals(List.of("CSV", "TSV", "CSV 2"), names());
    assertEquals("CSV 2", myForm.getSelectedFormat().name);
    table().getSelectionModel().setSelectionInterval(0, 0);
    button("Remove").doClick();
    // After row 0 is removed, the selection moves to the format now first.
    assertEquals(List.of("TSV", "CSV 2"), names());
    assertEquals("TSV", myForm.getSelectedFormat().name);
    saveItem("Save All").doClick();
    // Save All stores the list as the form holds it, removal included.
    assertEquals(List.of("TSV", "CSV 2"), DatabaseSettings.getSettings().getCsvFormats().stream().map(f -> f.name).toList());
  }

  @Test
  void savingAnEditedFormatReplacesItAndSaveAsKeepsTheSourceUnmodified() throws Exception {
    AtomicInteger changed = new AtomicInteger();
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect(myDisposable);
    // Counts settings-change messages; each save is expected to send one.
    connection.subscribe(DatabaseSettings.TOPIC, changed::incrementAndGet);
    // nothing to save while the list is as stored
    assertFalse(saveButton().isEnabled());
    // the separator of the selected format (CSV) edited, then saved in its place
    find(myForm.getComponent(), JTextField.class, f -> f.getText().equals(",")).setText(";");
    assertTrue(myForm.getFormatsListComponent().isModified(myForm.getSelectedFormat()));
    saveItem("Save").doClick();
    assertEquals(List.of(";", "\t"), DatabaseSettings.getSettings().getCsvFormats().stream().map(f -> f.valueSeparator).toList());
    // Only one change message is expected for the save.
    assertEquals(1, changed.get());
    assertFalse(myForm.getFormatsListComponent().isModified(myForm.getSelectedFormat()));
    // edited again, saved as a new format named in the list: the source goes back to as it was saved
    find(myForm.getComponent(), JTextField.class, f -> f.getText().equals(";")).setText("|");
    saveItem("Save As...").doClick();
    assertTrue(table().isEditing());
    ((JTextField)table().getEditorComponent()).setText("Pipes");
    table().getCellEditor().stopCellEditing();
    // The source keeps its saved ";", not the unsaved "|".
    assertEquals(List.of("CSV;", "TSV\t", "Pipes|"),
                 DatabaseSettings.getSettings().getCsvFormats().stream().map(f -> f.name + f.valueSeparator).toList());
    assertEquals(DatabaseSettings.getSettings().getCsvFormats(), myForm.getFormats());
    // The Save and the Save As make two changes in all.
    assertEquals(2, changed.get());
  }
}
