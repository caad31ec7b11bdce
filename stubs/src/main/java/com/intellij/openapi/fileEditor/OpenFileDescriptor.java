// Stand-in for the host IDE's platform: a place in a file: going there opens the file in an editor with the caret at the offset.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, 0);
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }

  /** At a line and column (0-based) of the file's text. */
  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    this(project, file, offsetOf(file, line, column));
  }

  private static int offsetOf(VirtualFile file, int line, int column) {
    com.intellij.openapi.editor.Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null || line < 0) return 0;
    if (line >= document.getLineCount()) return document.getTextLength();
    int end = line + 1 < document.getLineCount() ? document.getLineStartOffset(line + 1) - 1 : document.getTextLength();
    return Math.min(document.getLineStartOffset(line) + Math.max(0, column), end);
  }

  /** The 0-based line of the place. */
  public int getLine() {
    com.intellij.openapi.editor.Document document = FileDocumentManager.getInstance().getDocument(myFile);
    return document == null ? 0 : document.getLineNumber(Math.min(myOffset, document.getTextLength()));
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public int getOffset() {
    return myOffset;
  }

  @Override
  public void navigate(boolean requestFocus) {
    for (FileEditor editor : FileEditorManager.getInstance(myProject).openFile(myFile, requestFocus)) {
      if (editor instanceof TextEditor) ((TextEditor)editor).getEditor().getCaretModel().moveToOffset(myOffset);
    }
  }

  /** Opens the file in an editor at the place. */
  public void navigateInEditor(Project project, boolean requestFocus) {
    navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myFile.isValid();
  }
}
