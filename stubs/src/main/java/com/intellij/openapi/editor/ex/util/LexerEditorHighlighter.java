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
    // the tokens of the whole text by the syntax highlighter's lexer; the iterator starts at the token holding the offset
    java.util.List<int[]> ranges = new java.util.ArrayList<>();
    java.util.List<com.intellij.psi.tree.IElementType> types = new java.util.ArrayList<>();
    if (mySyntaxHighlighter != null) {
      com.intellij.lexer.Lexer lexer = mySyntaxHighlighter.getHighlightingLexer();
      for (lexer.start(myText); lexer.getTokenType() != null; lexer.advance()) {
        ranges.add(new int[]{lexer.getTokenStart(), lexer.getTokenEnd()});
        types.add(lexer.getTokenType());
      }
    }
    int first = 0;
    while (first < ranges.size() && ranges.get(first)[1] <= startOffset) first++;
    int from = first;
    return new HighlighterIterator() {
      int i = from;
      @Override public int getStart() { return ranges.get(i)[0]; }
      @Override public int getEnd() { return ranges.get(i)[1]; }
      @Override public com.intellij.psi.tree.IElementType getTokenType() { return types.get(i); }
      @Override public com.intellij.openapi.editor.colors.TextAttributesKey[] getTextAttributesKeys() {
        return mySyntaxHighlighter.getTokenHighlights(types.get(i));
      }
      @Override public void advance() { i++; }
      @Override public void retreat() { i--; }
      @Override public boolean atEnd() { return i < 0 || i >= ranges.size(); }
    };
  }
}
