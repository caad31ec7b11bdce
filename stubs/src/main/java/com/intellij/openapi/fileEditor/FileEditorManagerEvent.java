// Stand-in for the host IDE's platform: the selected editor tab changed: the file before and after.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.EventObject;

public class FileEditorManagerEvent extends EventObject {
  private final VirtualFile myOldFile;
  private final VirtualFile myNewFile;

  public FileEditorManagerEvent(FileEditorManager source, VirtualFile oldFile, VirtualFile newFile) {
    super(source);
    myOldFile = oldFile;
    myNewFile = newFile;
  }

  public FileEditorManager getManager() { return (FileEditorManager)getSource(); }
  public VirtualFile getOldFile() { return myOldFile; }
  public VirtualFile getNewFile() { return myNewFile; }

  /** The editor of the newly selected file (its first), or null. */
  public FileEditor getNewEditor() {
    FileEditor[] editors = myNewFile == null ? new FileEditor[0] : getManager().getAllEditors(myNewFile);
    return editors.length == 0 ? null : editors[0];
  }
}
