// Stand-in for the host IDE's platform: an editable combo box whose list is the history of the texts entered.
package com.intellij.ui;

import com.intellij.openapi.ui.ComboBox;

import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

public class TextFieldWithHistory extends ComboBox<String> {
  private final DefaultComboBoxModel<String> myModel = new DefaultComboBoxModel<>();
  private int myHistorySize = 5;

  public TextFieldWithHistory() {
    setModel(myModel);
    setEditable(true);
  }

  /** The size the history keeps (a negative one: all). */
  public void setHistorySize(int historySize) { myHistorySize = historySize; }

  public void setHistory(List<String> history) {
    myModel.removeAllElements();
    for (String item : history) {
      if (myHistorySize >= 0 && myModel.getSize() >= myHistorySize) break;
      myModel.addElement(item);
    }
  }

  public List<String> getHistory() {
    List<String> history = new ArrayList<>();
    for (int i = 0; i < myModel.getSize(); i++) history.add(myModel.getElementAt(i));
    return history;
  }

  public JTextField getTextEditor() { return (JTextField)getEditor().getEditorComponent(); }

  public String getText() { return getTextEditor().getText(); }

  /** Hears the changes of the text. */
  public void addDocumentListener(javax.swing.event.DocumentListener listener) { getTextEditor().getDocument().addDocumentListener(listener); }

  public void setText(String text) { getTextEditor().setText(text); }

  /** Puts the text first in the history. */
  public void addCurrentTextToHistory() { setTextAndAddToHistory(getText()); }

  /** Sets the text and puts it first in the history. */
  public void setTextAndAddToHistory(String text) {
    setText(text);
    if (text == null || text.isEmpty()) return;
    List<String> history = getHistory();
    history.remove(text);
    history.add(0, text);
    setHistory(history);
    setText(text);
  }
}
