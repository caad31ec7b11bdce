// Stand-in for the host IDE's platform: a text field with a history kept in the application's properties under a name (one
// entry a line).
package com.intellij.ui;

import com.intellij.ide.util.PropertiesComponent;

import java.util.ArrayList;
import java.util.List;

public class TextFieldWithStoredHistory extends TextFieldWithHistory {
  private final String myPropertyName;

  public TextFieldWithStoredHistory(String propertyName) {
    myPropertyName = propertyName;
    String stored = PropertiesComponent.getInstance().getValue(propertyName);
    if (stored != null && !stored.isEmpty()) setHistory(new ArrayList<>(List.of(stored.split("\n"))));
    setText("");
  }

  /** Puts the text first in the history and stores the history. */
  @Override
  public void addCurrentTextToHistory() {
    super.addCurrentTextToHistory();
    PropertiesComponent.getInstance().setValue(myPropertyName, String.join("\n", getHistory()));
  }
}
