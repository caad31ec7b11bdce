// Stand-in for the host IDE's platform: a text field.
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
  public JBTextField() { }

  public JBTextField(String text) { super(text); }

  public JBTextField(int columns) { super(columns); }
  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText();
  /** The text shown while the field is empty. */
  public com.intellij.util.ui.StatusText getEmptyText() { return myEmptyText; }
}
