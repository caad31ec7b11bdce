// Stand-in for the host IDE's platform: a place in a file: going there opens the file in an editor with the caret at the offset.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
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

  @Override
  public boolean canNavigate() {
    return myFile.isValid();
  }
}
