// Stand-in for the host IDE's platform: editor helpers.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.Editor;

public final class EditorUtil {
  private EditorUtil() { }

  /** Whether the editor is a file's editor (not a viewer or a console's input field): here, an editor of a document of a file. */
  public static boolean isRealFileEditor(Editor editor) {
    return editor != null && com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(editor.getDocument()) != null;
  }

  /** The editor's font (the plain one of the colour scheme). */
  public static java.awt.Font getEditorFont() {
    // Fixed here, not read from the colour scheme.
    return new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12);
  }
}
