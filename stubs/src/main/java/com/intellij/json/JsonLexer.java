// Stand-in for the host IDE's JSON plug-in: the JSON lexer: punctuation, double-quoted strings (with escapes), numbers, true, false, null, white space.
package com.intellij.json;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

public class JsonLexer extends LexerBase {
  private CharSequence myBuffer;
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override public IElementType getTokenType() { return myTokenType; }
  @Override public int getTokenStart() { return myTokenStart; }
  @Override public int getTokenEnd() { return myTokenEnd; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }

  @Override
  public void advance() {
    int pos = myTokenStart = myTokenEnd;
    if (pos >= myEnd) {
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(pos);
    if (Character.isWhitespace(c)) {
      while (pos < myEnd && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
      set(TokenType.WHITE_SPACE, pos);
    }
    else if (c == '"') {
      pos++;
      while (pos < myEnd && myBuffer.charAt(pos) != '"' && myBuffer.charAt(pos) != '\n') pos += myBuffer.charAt(pos) == '\\' && pos + 1 < myEnd ? 2 : 1;
      set(JsonElementTypes.DOUBLE_QUOTED_STRING, pos < myEnd && myBuffer.charAt(pos) == '"' ? pos + 1 : pos);
    }
    else if (c == '-' || Character.isDigit(c)) {
      pos++;
      while (pos < myEnd && (Character.isDigit(myBuffer.charAt(pos)) || "+-.eE".indexOf(myBuffer.charAt(pos)) >= 0)) pos++;
      set(JsonElementTypes.NUMBER, pos);
    }
    else if (Character.isLetter(c)) {
      while (pos < myEnd && Character.isLetter(myBuffer.charAt(pos))) pos++;
      // Other words become one BAD_CHARACTER token here, where the plug-in's lexer gives
      // IDENTIFIER.
      String word = myBuffer.subSequence(myTokenStart, pos).toString();
      set(word.equals("true") ? JsonElementTypes.TRUE : word.equals("false") ? JsonElementTypes.FALSE
          : word.equals("null") ? JsonElementTypes.NULL : JsonElementTypes.BAD_CHARACTER, pos);
    }
    else {
      set(c == '{' ? JsonElementTypes.L_CURLY : c == '}' ? JsonElementTypes.R_CURLY : c == '[' ? JsonElementTypes.L_BRACKET
          : c == ']' ? JsonElementTypes.R_BRACKET : c == ',' ? JsonElementTypes.COMMA : c == ':' ? JsonElementTypes.COLON
          : JsonElementTypes.BAD_CHARACTER, pos + 1);
    }
  }

  private void set(IElementType type, int end) {
    myTokenType = type;
    myTokenEnd = end;
  }
}
