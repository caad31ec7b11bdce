// Stand-in for the host IDE's platform: the editor tab of a text file: its editor over the file's document.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class TextEditorImpl extends UserDataHolderBase implements TextEditor {
  private final VirtualFile myFile;
  private final Editor myEditor;
  private final JPanel myComponent = new JPanel(new BorderLayout());

  public TextEditorImpl(Project project, VirtualFile file) {
    myFile = file;
    myEditor = new EditorImpl(FileDocumentManager.getInstance().getDocument(file), project);
    // The tab shows a copy of the text, not the editor itself, unlike the IDE.
    myComponent.add(new JTextArea(myEditor.getDocument().getText()), BorderLayout.CENTER);
  }

  @Override public Editor getEditor() { return myEditor; }
  @Override public JComponent getComponent() { return myComponent; }
  @Override public String getName() { return "Text"; }
  @Override public VirtualFile getFile() { return myFile; }
}
