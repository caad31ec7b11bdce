// Stand-in for the host IDE's platform: the highlighting of an editor's whole text.
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
  void setText(CharSequence text);
  HighlighterIterator createIterator(int startOffset);
}
