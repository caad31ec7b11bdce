// Stand-in for the host IDE's platform: a highlighter of a text by a language's syntax highlighter (its lexer's tokens).
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter mySyntaxHighlighter;
  private final EditorColorsScheme myScheme;
  private CharSequence myText = "";

  public LexerEditorHighlighter(SyntaxHighlighter syntaxHighlighter, EditorColorsScheme scheme) {
    mySyntaxHighlighter = syntaxHighlighter;
    myScheme = scheme;
  }

  public SyntaxHighlighter getSyntaxHighlighter() { return mySyntaxHighlighter; }

  @Override
  public void setText(CharSequence text) { myText = text; }

  @Override
  public HighlighterIterator createIterator(int startOffset) {
    throw new UnsupportedOperationException("The text's tokens are read with the syntax highlighter's lexer");
  }
}
