// Stand-in for the host IDE's platform: a text field with a "..." button that lets the user pick a path.
package com.intellij.openapi.ui;

import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() { this(new com.intellij.ui.components.JBTextField()); }

  public TextFieldWithBrowseButton(JTextField field) { super(field, null); }

  public JTextField getTextField() { return getChildComponent(); }

  /** The browse button lets the user pick the path (the listener's chooser sets the text). */
  public void addBrowseFolderListener(TextBrowseFolderListener listener) {
    listener.setOwnerComponent(this);
    addActionListener(listener);
  }

  /** The browse button lets the user pick a path of the descriptor (the accessor puts it into the field). */
  public void addBrowseFolderListener(String title, String description, com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor, TextComponentAccessor<JTextField> accessor) {
    // This stub drops title, description and accessor, which the platform's chooser uses.
    addBrowseFolderListener(new TextBrowseFolderListener(descriptor, project));
  }

  public String getText() { return getChildComponent().getText(); }

  public void setText(String text) { getChildComponent().setText(text); }

  public void setEditable(boolean editable) { getChildComponent().setEditable(editable); }
}
