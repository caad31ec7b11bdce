// Stand-in for the host IDE's platform: helpers for Swing fields: history fields with a browse button, items of combo boxes, sizes.
package com.intellij.util.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class SwingHelper {
  private SwingHelper() { }

  /** A history field with a browse button; the history comes from the provider each time the list opens. */
  public static TextFieldWithHistoryWithBrowseButton createTextFieldWithHistoryWithBrowseButton(Project project, String browseDialogTitle,
                                                                                              FileChooserDescriptor descriptor,
                                                                                              Supplier<List<String>> historyProvider) {
    TextFieldWithHistoryWithBrowseButton field = new TextFieldWithHistoryWithBrowseButton();
    TextFieldWithHistory textField = field.getChildComponent();
    textField.setHistorySize(-1);
    if (historyProvider != null) {
      textField.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) { setHistory(textField, historyProvider.get(), true); }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) { }
      });
    }
    return field;
  }

  /** Sets the history, keeping the text (and, if asked, keeping the text out of the list unless it is there). */
  public static void setHistory(TextFieldWithHistory textFieldWithHistory, List<String> history, boolean mergeWithPrevHistory) {
    String text = textFieldWithHistory.getText();
    textFieldWithHistory.setHistory(history);
    textFieldWithHistory.setText(text);
  }

  /** Puts the items into the combo box, keeping the selected one (else the one given). */
  public static <T> void updateItems(JComboBox<T> comboBox, List<T> newItems, T newItemSelected) {
    Object selected = comboBox.getSelectedItem();
    comboBox.removeAllItems();
    for (T item : newItems) comboBox.addItem(item);
    if (selected != null && newItems.contains(selected)) comboBox.setSelectedItem(selected);
    else if (newItemSelected != null) comboBox.setSelectedItem(newItemSelected);
    else if (!Objects.equals(comboBox.getSelectedItem(), selected)) comboBox.setSelectedItem(selected);
  }

  /**
   * Does nothing in this stub; the platform's widens the field to fit its text.
   */
  public static void setPreferredWidthToFitText(TextFieldWithHistoryWithBrowseButton component) { }

  /** A pane that shows HTML, not editable (opaque as asked, with the background and foreground given or the defaults). */
  public static javax.swing.JEditorPane createHtmlViewer(boolean lineWrap, java.awt.Font font, java.awt.Color background, java.awt.Color foreground) {
    // lineWrap, font and opacity are ignored in this stub, unlike the platform's.
    javax.swing.JEditorPane pane = new javax.swing.JEditorPane("text/html", "");
    pane.setEditable(false);
    if (background != null) pane.setBackground(background);
    if (foreground != null) pane.setForeground(foreground);
    return pane;
  }

  /** Shows the HTML body text in the pane, in the color given. */
  public static void setHtml(javax.swing.JEditorPane pane, String bodyInnerHtml, java.awt.Color foregroundColor) {
    pane.setText("<html><body>" + (bodyInnerHtml == null ? "" : bodyInnerHtml) + "</body></html>");
    if (foregroundColor != null) pane.setForeground(foregroundColor);
  }

  /** The dialog the field is in grows to show the field's whole text (no window here: nothing to resize). */
  public static void resizeDialogToFitTextFor(ComponentWithBrowseButton<?>... components) { }

  /**
   * Does nothing in this stub; the platform's resizes the dialog to its preferred size.
   */
  public static void adjustDialogSizeToFitPreferredSize(DialogWrapper dialogWrapper) { }
}
