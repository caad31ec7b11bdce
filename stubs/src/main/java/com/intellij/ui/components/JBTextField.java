// Stand-in for the host IDE's platform: a text field.
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
  public JBTextField() { }

  public JBTextField(String text) { super(text); }
}
