// Stand-in for the host IDE's platform: the editor of a text file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;

public interface TextEditor extends FileEditor {
  Editor getEditor();

  /** Whether the editor can show what the navigatable points at (a place in its file). */
  default boolean canNavigateTo(com.intellij.pom.Navigatable navigatable) { return false; }

  default void navigateTo(com.intellij.pom.Navigatable navigatable) { }
}
