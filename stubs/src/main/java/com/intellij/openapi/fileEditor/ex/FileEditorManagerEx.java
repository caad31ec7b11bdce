// Stand-in for the host IDE's platform: the editor tabs' manager with the members beyond the public ones (a tab's title and
// icon shown anew).
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManagerEx extends FileEditorManager {
  public static FileEditorManagerEx getInstanceEx(Project project) { return (FileEditorManagerEx)getInstance(project); }

  /** Shows the file's tab title and icon anew. */
  public abstract void updateFilePresentation(VirtualFile file);
}
