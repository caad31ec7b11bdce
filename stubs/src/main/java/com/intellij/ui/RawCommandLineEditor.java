// Stand-in for the host IDE's platform: a field for a command line's arguments (one line; the dialog it opens is not there).
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RawCommandLineEditor extends JPanel {
  private final JTextField myTextField = new JTextField();
  private String myDialogCaption = "";

  public RawCommandLineEditor() {
    super(new BorderLayout());
    add(myTextField, BorderLayout.CENTER);
  }

  public JTextField getTextField() { return myTextField; }

  public JTextField getEditorField() { return myTextField; }

  public String getText() { return myTextField.getText(); }

  public void setText(String text) { myTextField.setText(text); }

  public String getDialogCaption() { return myDialogCaption; }

  public void setDialogCaption(String caption) { myDialogCaption = caption != null ? caption : ""; }
}
