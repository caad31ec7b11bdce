// Stand-in for the host IDE's platform: an editor of a file in an editor tab.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder, com.intellij.openapi.Disposable {
  @Override default void dispose() { }

  JComponent getComponent();
  String getName();
  /** The file the editor shows (null where an editor does not tell). */
  default VirtualFile getFile() { return null; }

  default JComponent getPreferredFocusedComponent() { return getComponent(); }
  default void setState(FileEditorState state) { }
  /** Whether the editor holds changes not yet saved. */
  default boolean isModified() { return false; }
  default boolean isValid() { return true; }
  /** Told when the editor's tab is selected, and when another one is. */
  default void selectNotify() { }
  default void deselectNotify() { }
  default void addPropertyChangeListener(java.beans.PropertyChangeListener listener) { }
  default void removePropertyChangeListener(java.beans.PropertyChangeListener listener) { }
  default com.intellij.codeHighlighting.BackgroundEditorHighlighter getBackgroundHighlighter() { return null; }
  default FileEditorLocation getCurrentLocation() { return null; }
  default com.intellij.ide.structureView.StructureViewBuilder getStructureViewBuilder() { return null; }
}
