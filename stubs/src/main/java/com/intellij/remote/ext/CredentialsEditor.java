// Stand-in for the host IDE's remote-access framework: the form of a connection kind's credentials in the "Add Python Interpreter"
// dialog: its panel, the check of what was entered, and the credentials it makes.
package com.intellij.remote.ext;

import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JPanel;

public interface CredentialsEditor<T> {
  JPanel getMainPanel();

  void onSelected();

  /** What is wrong with the form's values, or null. */
  ValidationInfo validate();

  /** Writes the form's values into the credentials. */
  void saveCredentials(T credentials);

  /** Shows the credentials in the form. */
  void init(T credentials);
}
