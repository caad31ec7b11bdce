// Stand-in for the host IDE's CSS plug-in: the CSS lexer. Written by hand; a style sheet dialect extends it by overriding scan(),
// handling its own tokens and calling super.scan() for the CSS ones. The state is 0 except right after "url(".
package com.intellij.psi.css.impl.lexing;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

public class CssLexer extends LexerBase {
  /** After "url(": an unquoted address comes next. */
  protected static final int URL_STATE = 1;

  protected CharSequence myBuffer = "";
  protected int myBufferEnd;
  /** The state for the token after the current one; scan() may change it. */
  protected int myState;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myState = initialState;
    myTokenEnd = startOffset;
    advance();
  }

  @Override public IElementType getTokenType() { return myTokenType; }
  @Override public int getTokenStart() { return myTokenStart; }
  @Override public int getTokenEnd() { return myTokenEnd; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myBufferEnd; }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myBufferEnd) {
      myTokenType = null;
      return;
    }
    myTokenType = scan(myTokenStart);
    if (myTokenEnd <= myTokenStart) {
      myTokenEnd = myTokenStart + 1;
      myTokenType = CssElementTypes.CSS_BAD_CHARACTER;
    }
  }

  /** Scans the token at pos: sets its end through token() and returns its type. */
  protected IElementType scan(int pos) {
    char c = charAt(pos);
    if (myState == URL_STATE) {
      if (isWhitespace(c)) return token(TokenType.WHITE_SPACE, whitespaceEnd(pos));
      myState = 0;
      if (c == '"' || c == '\'') return token(CssElementTypes.CSS_STRING_TOKEN, stringEnd(pos));
      if (c == ')') return token(CssElementTypes.CSS_RPAREN, pos + 1);
      int end = pos;
      while (end < myBufferEnd && charAt(end) != ')' && !isWhitespace(charAt(end))) end++;
      return token(CssElementTypes.CSS_URL, end);
    }
    if (isWhitespace(c)) return token(TokenType.WHITE_SPACE, whitespaceEnd(pos));
    if (c == '/' && charAt(pos + 1) == '*') {
      int end = indexOf("*/", pos + 2);
      return token(CssElementTypes.CSS_COMMENT, end < 0 ? myBufferEnd : end + 2);
    }
    if (c == '"' || c == '\'') return token(CssElementTypes.CSS_STRING_TOKEN, stringEnd(pos));
    if (c == '@') {
      int end = identEnd(pos + 1);
      if (end > pos + 1) return token(atKeywordType(text(pos + 1, end)), end);
      return token(CssElementTypes.CSS_BAD_CHARACTER, pos + 1);
    }
    if (c == '#') {
      int end = nameEnd(pos + 1);
      return end > pos + 1 ? token(CssElementTypes.CSS_HASH, end) : token(CssElementTypes.CSS_BAD_CHARACTER, pos + 1);
    }
    if (c == '!') {
      int i = whitespaceEnd(pos + 1);
      if (regionMatchesIgnoreCase(i, "important")) return token(CssElementTypes.CSS_IMPORTANT, i + "important".length());
      return token(CssElementTypes.CSS_BAD_CHARACTER, pos + 1);
    }
    if ((c == 'u' || c == 'U') && charAt(pos + 1) == '+' && (isHex(charAt(pos + 2)) || charAt(pos + 2) == '?')) {
      int end = pos + 2;
      while (end < myBufferEnd && (isHex(charAt(end)) || charAt(end) == '?')) end++;
      if (charAt(end) == '-' && isHex(charAt(end + 1))) {
        end++;
        while (end < myBufferEnd && isHex(charAt(end))) end++;
      }
      return token(CssElementTypes.CSS_UNICODE_RANGE, end);
    }
    if (isNumberStart(pos)) return token(CssElementTypes.CSS_NUMBER, numberEnd(pos));
    if (isIdentStart(pos)) {
      int end = identEnd(pos);
      if (charAt(end) == '(') {
        if (end - pos == 3 && regionMatchesIgnoreCase(pos, "url")) {
          myState = URL_STATE;
          return token(CssElementTypes.CSS_URI_START, end + 1);
        }
        return token(CssElementTypes.CSS_FUNCTION_TOKEN, end);
      }
      return token(CssElementTypes.CSS_IDENT, end);
    }
    if (charAt(pos + 1) == '=') {
      switch (c) {
        case '~': return token(CssElementTypes.CSS_INCLUDES, pos + 2);
        case '|': return token(CssElementTypes.CSS_DASHMATCH, pos + 2);
        case '^': return token(CssElementTypes.CSS_BEGINS_WITH, pos + 2);
        case '$': return token(CssElementTypes.CSS_ENDS_WITH, pos + 2);
        case '*': return token(CssElementTypes.CSS_CONTAINS, pos + 2);
      }
    }
    IElementType single = singleCharType(c);
    return token(single != null ? single : CssElementTypes.CSS_BAD_CHARACTER, pos + 1);
  }

  protected IElementType singleCharType(char c) {
    switch (c) {
      case '{': return CssElementTypes.CSS_LBRACE;
      case '}': return CssElementTypes.CSS_RBRACE;
      case '(': return CssElementTypes.CSS_LPAREN;
      case ')': return CssElementTypes.CSS_RPAREN;
      case '[': return CssElementTypes.CSS_LBRACKET;
      case ']': return CssElementTypes.CSS_RBRACKET;
      case ':': return CssElementTypes.CSS_COLON;
      case ';': return CssElementTypes.CSS_SEMICOLON;
      case ',': return CssElementTypes.CSS_COMMA;
      case '.': return CssElementTypes.CSS_PERIOD;
      case '+': return CssElementTypes.CSS_PLUS;
      case '-': return CssElementTypes.CSS_MINUS;
      case '*': return CssElementTypes.CSS_ASTERISK;
      case '/': return CssElementTypes.CSS_SLASH;
      case '%': return CssElementTypes.CSS_PERCENT;
      case '>': return CssElementTypes.CSS_GREATER;
      case '~': return CssElementTypes.CSS_TILDA;
      case '=': return CssElementTypes.CSS_EQ;
      case '|': return CssElementTypes.CSS_PIPE;
      default: return null;
    }
  }

  /** The token type of an at-keyword by its name (without the @). */
  protected IElementType atKeywordType(String name) {
    String n = name.toLowerCase();
    switch (n) {
      case "import": return CssElementTypes.CSS_IMPORT_SYM;
      case "media": return CssElementTypes.CSS_MEDIA_SYM;
      case "charset": return CssElementTypes.CSS_CHARSET_SYM;
      case "page": return CssElementTypes.CSS_PAGE_SYM;
      case "font-face": return CssElementTypes.CSS_FONTFACE_SYM;
      case "supports": return CssElementTypes.CSS_SUPPORTS_SYM;
      case "namespace": return CssElementTypes.CSS_NAMESPACE_SYM;
      default: return n.endsWith("keyframes") ? CssElementTypes.CSS_KEYFRAMES_SYM : CssElementTypes.CSS_ATKEYWORD;
    }
  }

  // helpers for dialects

  protected final IElementType token(IElementType type, int end) {
    myTokenEnd = Math.min(end, myBufferEnd);
    return type;
  }

  protected final char charAt(int i) { return i >= 0 && i < myBufferEnd ? myBuffer.charAt(i) : 0; }

  protected final String text(int start, int end) { return myBuffer.subSequence(start, Math.min(end, myBufferEnd)).toString(); }

  protected final int indexOf(String s, int from) {
    for (int i = from; i + s.length() <= myBufferEnd; i++) {
      if (regionMatches(i, s)) return i;
    }
    return -1;
  }

  protected final boolean regionMatches(int pos, String s) {
    if (pos + s.length() > myBufferEnd) return false;
    for (int k = 0; k < s.length(); k++) if (myBuffer.charAt(pos + k) != s.charAt(k)) return false;
    return true;
  }

  protected final boolean regionMatchesIgnoreCase(int pos, String s) {
    if (pos + s.length() > myBufferEnd) return false;
    for (int k = 0; k < s.length(); k++) {
      if (Character.toLowerCase(myBuffer.charAt(pos + k)) != Character.toLowerCase(s.charAt(k))) return false;
    }
    return true;
  }

  protected static boolean isWhitespace(char c) { return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f'; }

  protected static boolean isHex(char c) { return c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F'; }

  protected static boolean isNameStartChar(char c) { return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c >= 0x80; }

  protected static boolean isNameChar(char c) { return isNameStartChar(c) || c >= '0' && c <= '9' || c == '-'; }

  protected final int whitespaceEnd(int pos) {
    while (pos < myBufferEnd && isWhitespace(myBuffer.charAt(pos))) pos++;
    return pos;
  }

  /** An identifier starts at pos: a name start (or an escape), maybe after one or two minus signs. */
  protected final boolean isIdentStart(int pos) {
    int i = pos;
    if (charAt(i) == '-') i++;
    if (i > pos && charAt(i) == '-') return true;
    return isNameStartChar(charAt(i)) || charAt(i) == '\\' && i + 1 < myBufferEnd;
  }

  /** The end of the name (name characters and escapes) from pos; pos when there is none. */
  protected final int nameEnd(int pos) {
    int i = pos;
    while (i < myBufferEnd) {
      char c = myBuffer.charAt(i);
      if (isNameChar(c)) i++;
      else if (c == '\\' && i + 1 < myBufferEnd) i += 2;
      else break;
    }
    return i;
  }

  /** The end of the identifier at pos; pos when there is none. */
  protected final int identEnd(int pos) { return isIdentStart(pos) ? nameEnd(pos) : pos; }

  /** The end of the quoted string at pos (its quote included); an unclosed string ends at the line end. */
  protected final int stringEnd(int pos) {
    char quote = myBuffer.charAt(pos);
    int i = pos + 1;
    while (i < myBufferEnd) {
      char c = myBuffer.charAt(i);
      if (c == '\\' && i + 1 < myBufferEnd) { i += 2; continue; }
      if (c == quote) return i + 1;
      if (c == '\n' || c == '\r') return i;
      i++;
    }
    return i;
  }

  protected final boolean isNumberStart(int pos) {
    int i = pos;
    if (charAt(i) == '+' || charAt(i) == '-') i++;
    if (Character.isDigit(charAt(i))) return true;
    return charAt(i) == '.' && Character.isDigit(charAt(i + 1));
  }

  /** The end of the number at pos with its unit or percent sign. */
  protected final int numberEnd(int pos) {
    int i = pos;
    if (charAt(i) == '+' || charAt(i) == '-') i++;
    while (Character.isDigit(charAt(i))) i++;
    if (charAt(i) == '.' && Character.isDigit(charAt(i + 1))) {
      i++;
      while (Character.isDigit(charAt(i))) i++;
    }
    if (charAt(i) == '%') return i + 1;
    if ((charAt(i) == 'e' || charAt(i) == 'E') && Character.isDigit(charAt(i + 1))) {
      i++;
      while (Character.isDigit(charAt(i))) i++;
    }
    return identEnd(i);
  }
}
