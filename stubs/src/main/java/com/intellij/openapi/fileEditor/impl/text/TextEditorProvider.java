// Stand-in for the host IDE's platform: makes the text editor of a file.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class TextEditorProvider {
  private static final TextEditorProvider ourInstance = new TextEditorProvider();

  public static TextEditorProvider getInstance() { return ourInstance; }

  public FileEditor createEditor(Project project, VirtualFile file) { return new TextEditorImpl(project, file); }
}
