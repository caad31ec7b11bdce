// Stand-in for the host IDE's platform: a one-line text field backed by an editor; headless, no editor is created (the
// field keeps its text), so the settings providers are kept for an editor that never comes.
package com.intellij.ui;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class EditorTextField extends JComponent {
  private final Project myProject;
  private final List<EditorSettingsProvider> mySettingsProviders = new ArrayList<>();
  private String myText;

  private com.intellij.openapi.editor.Document myDocument;

  public EditorTextField(String text, Project project) {
    myText = text;
    myProject = project;
  }

  /**
   * The file type is ignored here; the platform highlights the text by it.
   */
  public EditorTextField(String text, Project project, com.intellij.openapi.fileTypes.FileType fileType) {
    this(text, project);
  }

  /** The document holding the field's text (made on first use; the text goes through it from then on). */
  public com.intellij.openapi.editor.Document getDocument() {
    if (myDocument == null) myDocument = new com.intellij.openapi.editor.impl.DocumentImpl(myText == null ? "" : myText);
    return myDocument;
  }

  public Project getProject() {
    return myProject;
  }

  public void addSettingsProvider(EditorSettingsProvider provider) {
    mySettingsProviders.add(provider);
  }

  public String getText() {
    return myDocument != null ? myDocument.getText() : myText;
  }

  public void setText(String text) {
    myText = text;
    if (myDocument != null) myDocument.setText(text == null ? "" : text);
  }

  /** The editor of the shown field (none here). */
  public Editor getEditor() {
    return null;
  }
}
