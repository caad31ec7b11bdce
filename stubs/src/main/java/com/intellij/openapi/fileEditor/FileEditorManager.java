// Stand-in for the host IDE's platform: the project's editor tabs: which files are open and selected, their editors, and the
// components shown above an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import javax.swing.JComponent;

public abstract class FileEditorManager {
  public static FileEditorManager getInstance(Project project) { return project.getService(FileEditorManager.class); }

  /** Opens the file in a tab (or selects its tab) and returns its editors. */
  public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

  /** Opens the descriptor's file and gives its text editor (its caret at the descriptor's offset), or null. */
  public com.intellij.openapi.editor.Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    for (FileEditor editor : openFile(descriptor.getFile(), focusEditor)) {
      if (editor instanceof TextEditor) {
        if (descriptor.getOffset() >= 0) ((TextEditor)editor).getEditor().getCaretModel().moveToOffset(descriptor.getOffset());
        return ((TextEditor)editor).getEditor();
      }
    }
    return null;
  }
  public abstract void closeFile(VirtualFile file);
  public abstract VirtualFile[] getSelectedFiles();
  /** The text editor of the selected tab, or null. */
  public com.intellij.openapi.editor.Editor getSelectedTextEditor() {
    for (VirtualFile file : getSelectedFiles()) {
      for (FileEditor editor : getAllEditors(file)) {
        if (editor instanceof TextEditor) return ((TextEditor)editor).getEditor();
      }
    }
    return null;
  }
  public abstract VirtualFile[] getOpenFiles();
  public abstract boolean isFileOpen(VirtualFile file);
  public abstract FileEditor[] getAllEditors(VirtualFile file);

  /** The editors of every open file. */
  public FileEditor[] getAllEditors() {
    java.util.List<FileEditor> result = new java.util.ArrayList<>();
    for (VirtualFile file : getOpenFiles()) result.addAll(java.util.Arrays.asList(getAllEditors(file)));
    return result.toArray(new FileEditor[0]);
  }
  public abstract void addTopComponent(FileEditor editor, JComponent component);
  public abstract void removeTopComponent(FileEditor editor, JComponent component);
  /** The components shown above the editor, top first. */
  public abstract List<JComponent> getTopComponents(FileEditor editor);
}
