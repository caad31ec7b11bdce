// Stand-in for the host IDE's platform: an editor highlighter whose base highlighter's tokens of a registered type are highlighted
// again by that layer's highlighter (its lexer over the token's text, as one text across the tokens of the type), so the text of
// such a token shows the layer's tokens and keys (after the base keys of the token).
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LayeredLexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private final EditorColorsScheme myScheme;
  private final Map<IElementType, LayerDescriptor> myLayers = new LinkedHashMap<>();
  private CharSequence myText = "";

  public LayeredLexerEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme scheme) {
    myHighlighter = highlighter;
    myScheme = scheme;
  }

  public synchronized void registerLayer(IElementType tokenType, LayerDescriptor layer) { myLayers.put(tokenType, layer); }

  public EditorColorsScheme getScheme() { return myScheme; }

  @Override
  public void setText(CharSequence text) { myText = text; }

  private static final class Token {
    final int start, end;
    final IElementType type;
    final TextAttributesKey[] keys;

    Token(int start, int end, IElementType type, TextAttributesKey[] keys) {
      this.start = start;
      this.end = end;
      this.type = type;
      this.keys = keys;
    }
  }

  @Override
  public synchronized HighlighterIterator createIterator(int startOffset) {
    List<Token> tokens = new ArrayList<>();
    Lexer lexer = myHighlighter.getHighlightingLexer();
    List<int[]> pending = new ArrayList<>();
    IElementType pendingType = null;
    for (lexer.start(myText); lexer.getTokenType() != null; lexer.advance()) {
      IElementType type = lexer.getTokenType();
      if (pendingType != null && type != pendingType) {
        layer(pendingType, pending, tokens);
        pending.clear();
        pendingType = null;
      }
      if (myLayers.containsKey(type)) {
        pendingType = type;
        pending.add(new int[]{lexer.getTokenStart(), lexer.getTokenEnd()});
      }
      else {
        tokens.add(new Token(lexer.getTokenStart(), lexer.getTokenEnd(), type, myHighlighter.getTokenHighlights(type)));
      }
    }
    if (pendingType != null) layer(pendingType, pending, tokens);
    tokens.sort((a, b) -> Integer.compare(a.start, b.start));
    int first = 0;
    while (first < tokens.size() && tokens.get(first).end <= startOffset) first++;
    int from = first;
    return new HighlighterIterator() {
      int i = from;
      @Override public int getStart() { return tokens.get(i).start; }
      @Override public int getEnd() { return tokens.get(i).end; }
      @Override public IElementType getTokenType() { return tokens.get(i).type; }
      @Override public TextAttributesKey[] getTextAttributesKeys() { return tokens.get(i).keys; }
      @Override public void advance() { i++; }
      @Override public void retreat() { i--; }
      @Override public boolean atEnd() { return i < 0 || i >= tokens.size(); }
    };
  }

  /** Lexes the joined text of the ranges with the layer's lexer and maps its tokens back onto the ranges. */
  private void layer(IElementType type, List<int[]> ranges, List<Token> tokens) {
    LayerDescriptor layer = myLayers.get(type);
    TextAttributesKey[] base = myHighlighter.getTokenHighlights(type);
    StringBuilder joined = new StringBuilder();
    List<int[]> map = new ArrayList<>();  // {offset in joined, offset in text, length}
    for (int[] r : ranges) {
      map.add(new int[]{joined.length(), r[0], r[1] - r[0]});
      // The ranges are joined with nothing between them here, so the layer's token separator is
      // never used; the platform's highlighter puts it between a layer's token texts, so here one
      // layer token may span two ranges.
      joined.append(myText, r[0], r[1]);
    }
    SyntaxHighlighter highlighter = layer.getLayerHighlighter();
    Lexer lexer = highlighter.getHighlightingLexer();
    for (lexer.start(joined); lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = concat(base, highlighter.getTokenHighlights(lexer.getTokenType()));
      for (int[] m : map) {
        int start = Math.max(lexer.getTokenStart(), m[0]), end = Math.min(lexer.getTokenEnd(), m[0] + m[2]);
        if (start < end) tokens.add(new Token(m[1] + start - m[0], m[1] + end - m[0], lexer.getTokenType(), keys));
      }
    }
  }

  private static TextAttributesKey[] concat(TextAttributesKey[] a, TextAttributesKey[] b) {
    TextAttributesKey[] result = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }
}
