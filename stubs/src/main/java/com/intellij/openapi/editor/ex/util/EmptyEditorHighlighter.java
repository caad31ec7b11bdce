// Stand-in for the host IDE's platform: a highlighter that gives the whole text one set of attributes.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.editor.markup.TextAttributes;

public class EmptyEditorHighlighter implements EditorHighlighter {
  private final TextAttributes myAttributes;
  private CharSequence myText = "";

  public EmptyEditorHighlighter(TextAttributes attributes) {
    myAttributes = attributes;
  }

  public TextAttributes getAttributes() {
    return myAttributes;
  }

  @Override
  public void setText(CharSequence text) {
    myText = text;
  }

  @Override
  public HighlighterIterator createIterator(int startOffset) {
    // Throws here; the platform's gives one token over the whole text.
    throw new UnsupportedOperationException("no tokens in " + myText.length() + " characters");
  }
}
