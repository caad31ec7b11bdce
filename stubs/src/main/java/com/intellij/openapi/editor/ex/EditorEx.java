// Stand-in for the host IDE's platform: an editor that knows the file it shows.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;

public interface EditorEx extends Editor {
  VirtualFile getVirtualFile();

  /** The highlighter of the editor's text (its file's language's lexer). */
  default com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    // A new highlighter on each call; the platform's editor returns the one it keeps.
    com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter =
      com.intellij.ide.highlighter.HighlighterFactory.createHighlighter(getVirtualFile(), getColorsScheme(), getProject());
    highlighter.setText(getDocument().getCharsSequence());
    return highlighter;
  }

  /** Replaces the highlighter of the editor's text (editors that paint their text only). */
  default void setHighlighter(com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter) {
    throw new UnsupportedOperationException();
  }
}
