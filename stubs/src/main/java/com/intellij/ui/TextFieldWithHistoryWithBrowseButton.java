// Stand-in for the host IDE's platform: a text field with history and a "..." button beside it.
package com.intellij.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

public class TextFieldWithHistoryWithBrowseButton extends ComponentWithBrowseButton<TextFieldWithHistory> {
  public TextFieldWithHistoryWithBrowseButton() { super(new TextFieldWithHistory(), null); }

  public String getText() { return getChildComponent().getText(); }

  public void setText(String text) { getChildComponent().setText(text); }

  public void setTextAndAddToHistory(String text) { getChildComponent().setTextAndAddToHistory(text); }
}
