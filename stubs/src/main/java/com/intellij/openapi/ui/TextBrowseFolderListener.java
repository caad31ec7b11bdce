// Stand-in for the host IDE's platform: the browse button of a path field: a chooser of the descriptor's files sets the text
// (no chooser window here: the button does nothing the user sees).
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TextBrowseFolderListener implements ActionListener {
  private final FileChooserDescriptor myDescriptor;
  private final Project myProject;
  private TextFieldWithBrowseButton myOwner;

  public TextBrowseFolderListener(FileChooserDescriptor descriptor, Project project) {
    myDescriptor = descriptor;
    myProject = project;
  }

  public TextBrowseFolderListener(FileChooserDescriptor descriptor) { this(descriptor, null); }

  void setOwnerComponent(TextFieldWithBrowseButton owner) { myOwner = owner; }

  public FileChooserDescriptor getFileChooserDescriptor() { return myDescriptor; }

  @Override
  public void actionPerformed(ActionEvent e) { }
}
