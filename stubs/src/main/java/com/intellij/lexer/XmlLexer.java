// Stand-in for the host IDE's XML plug-in: the lexer of XML and HTML: tags with their names, attributes and quoted (in HTML also
// unquoted) values, text, character and entity references, comments, processing instructions, the doctype; in HTML the content
// of script and style tags is raw text up to their end tag.
package com.intellij.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;

import java.util.Locale;

public class XmlLexer extends LexerBase {
  private static final int CONTENT = 0, TAG_NAME = 1, TAG = 2, VALUE = 3, END_TAG = 4, RAW = 5, COMMENT = 6, PI_TARGET = 7, PI = 8;

  private final boolean myHtml;
  private CharSequence myBuffer;
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  private int myState;
  private char myQuote;
  private String myTagName;
  private IElementType myLastTagToken;

  /**
   * HTML mode here has no counterpart in the platform's XmlLexer; the platform lexes HTML with its
   * HtmlLexer.
   */
  public XmlLexer() { this(false); }

  /** An HTML lexer where html is true. */
  public XmlLexer(boolean html) { myHtml = html; }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    // This stub ignores initialState, and getState always gives 0, so lexing always restarts in
    // content; the platform's lexer resumes from the given state.
    myState = CONTENT;
    advance();
  }

  @Override public IElementType getTokenType() { return myTokenType; }
  @Override public int getTokenStart() { return myTokenStart; }
  @Override public int getTokenEnd() { return myTokenEnd; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) {
      myTokenType = null;
      return;
    }
    switch (myState) {
      case TAG_NAME: tagName(); break;
      case TAG: insideTag(); break;
      case VALUE: value(); break;
      case END_TAG: endTag(); break;
      case RAW: raw(); break;
      case COMMENT: comment(); break;
      case PI_TARGET: piTarget(); break;
      case PI: pi(); break;
      default: content();
    }
  }

  private void content() {
    int pos = myTokenStart;
    char c = myBuffer.charAt(pos);
    if (startsWith(pos, "<!--")) {
      myState = COMMENT;
      set(XmlTokenType.XML_COMMENT_START, pos + 4);
    }
    else if (startsWith(pos, "<![CDATA[")) {
      // A whole CDATA section is one data token here; the platform's lexer splits it into CDATA
      // start, data and end tokens.
      int end = indexOf(pos, "]]>");
      set(XmlTokenType.XML_DATA_CHARACTERS, end < 0 ? myEnd : end + 3);
    }
    else if (startsWith(pos, "<!")) {
      // The whole declaration is one token here; the platform's lexer gives separate doctype
      // start, content and end tokens.
      int end = indexOf(pos, ">");
      set(XmlTokenType.XML_DOCTYPE, end < 0 ? myEnd : end + 1);
    }
    else if (startsWith(pos, "<?")) {
      myState = PI_TARGET;
      set(XmlTokenType.XML_PI_START, pos + 2);
    }
    else if (startsWith(pos, "</")) {
      myState = END_TAG;
      set(XmlTokenType.XML_END_TAG_START, pos + 2);
    }
    else if (c == '<' && pos + 1 < myEnd && isNameStart(myBuffer.charAt(pos + 1))) {
      myState = TAG_NAME;
      set(XmlTokenType.XML_START_TAG_START, pos + 1);
    }
    else if (c == '&') {
      int end = pos + 1;
      while (end < myEnd && end - pos < 12 && (Character.isLetterOrDigit(myBuffer.charAt(end)) || myBuffer.charAt(end) == '#')) end++;
      if (end < myEnd && myBuffer.charAt(end) == ';' && end > pos + 1) {
        set(myBuffer.charAt(pos + 1) == '#' ? XmlTokenType.XML_CHAR_ENTITY_REF : XmlTokenType.XML_ENTITY_REF_TOKEN, end + 1);
      }
      else {
        set(XmlTokenType.XML_DATA_CHARACTERS, pos + 1);
      }
    }
    else if (Character.isWhitespace(c)) {
      set(XmlTokenType.XML_REAL_WHITE_SPACE, skipWhitespace(pos));
    }
    else {
      int end = pos + 1;
      while (end < myEnd && "<&".indexOf(myBuffer.charAt(end)) < 0 && !Character.isWhitespace(myBuffer.charAt(end))) end++;
      set(XmlTokenType.XML_DATA_CHARACTERS, end);
    }
  }

  private void tagName() {
    int end = nameEnd(myTokenStart);
    myTagName = myBuffer.subSequence(myTokenStart, end).toString();
    myState = TAG;
    set(XmlTokenType.XML_NAME, end);
  }

  private void insideTag() {
    int pos = myTokenStart;
    char c = myBuffer.charAt(pos);
    if (Character.isWhitespace(c)) {
      set(TokenType.WHITE_SPACE, skipWhitespace(pos));
      return;
    }
    IElementType previous = myLastTagToken;
    if (c == '>') {
      myState = myHtml && ("script".equalsIgnoreCase(myTagName) || "style".equalsIgnoreCase(myTagName)) ? RAW : CONTENT;
      set(XmlTokenType.XML_TAG_END, pos + 1);
    }
    else if (startsWith(pos, "/>")) {
      myState = CONTENT;
      set(XmlTokenType.XML_EMPTY_ELEMENT_END, pos + 2);
    }
    else if (c == '<') {
      // a tag left open: its text goes on as content
      myState = CONTENT;
      content();
      return;
    }
    else if (c == '=') {
      set(XmlTokenType.XML_EQ, pos + 1);
    }
    else if ((c == '"' || c == '\'') && previous == XmlTokenType.XML_EQ) {
      myQuote = c;
      myState = VALUE;
      set(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, pos + 1);
    }
    else if (previous == XmlTokenType.XML_EQ) {
      int end = pos;
      while (end < myEnd && !Character.isWhitespace(myBuffer.charAt(end)) && myBuffer.charAt(end) != '>') end++;
      set(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, end);
    }
    else if (isNameStart(c)) {
      set(XmlTokenType.XML_NAME, nameEnd(pos));
    }
    else {
      set(XmlTokenType.XML_BAD_CHARACTER, pos + 1);
    }
  }

  private void value() {
    int pos = myTokenStart;
    if (myBuffer.charAt(pos) == myQuote) {
      myState = TAG;
      set(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, pos + 1);
      return;
    }
    int end = pos;
    while (end < myEnd && myBuffer.charAt(end) != myQuote) end++;
    set(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, end);
  }

  private void endTag() {
    int pos = myTokenStart;
    char c = myBuffer.charAt(pos);
    if (Character.isWhitespace(c)) set(TokenType.WHITE_SPACE, skipWhitespace(pos));
    else if (isNameStart(c)) set(XmlTokenType.XML_NAME, nameEnd(pos));
    else if (c == '>') {
      myState = CONTENT;
      set(XmlTokenType.XML_TAG_END, pos + 1);
    }
    else {
      myState = CONTENT;
      content();
    }
  }

  private void raw() {
    int end = myTokenStart;
    String close = "</" + myTagName.toLowerCase(Locale.ROOT);
    while (end < myEnd && !(startsWith(end, "</") && myBuffer.subSequence(end, Math.min(myEnd, end + close.length())).toString().toLowerCase(Locale.ROOT).equals(close))) {
      end++;
    }
    myState = CONTENT;
    if (end == myTokenStart) content();
    else set(XmlTokenType.XML_DATA_CHARACTERS, end);
  }

  private void comment() {
    int pos = myTokenStart;
    if (startsWith(pos, "-->")) {
      myState = CONTENT;
      set(XmlTokenType.XML_COMMENT_END, pos + 3);
      return;
    }
    int end = indexOf(pos, "-->");
    set(XmlTokenType.XML_COMMENT_CHARACTERS, end < 0 ? myEnd : end);
  }

  private void piTarget() {
    myState = PI;
    if (isNameStart(myBuffer.charAt(myTokenStart))) set(XmlTokenType.XML_PI_TARGET, nameEnd(myTokenStart));
    else pi();
  }

  private void pi() {
    int pos = myTokenStart;
    if (startsWith(pos, "?>")) {
      myState = CONTENT;
      set(XmlTokenType.XML_PI_END, pos + 2);
      return;
    }
    int end = indexOf(pos, "?>");
    set(XmlTokenType.XML_TAG_CHARACTERS, end < 0 ? myEnd : end);
  }

  private void set(IElementType type, int end) {
    myTokenType = type;
    myTokenEnd = end;
    if (myState == TAG && type != TokenType.WHITE_SPACE) myLastTagToken = type;
  }

  private static boolean isNameStart(char c) { return Character.isLetter(c) || c == '_' || c == ':'; }

  private int nameEnd(int pos) {
    int end = pos;
    while (end < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(end)) || "_:-.".indexOf(myBuffer.charAt(end)) >= 0)) end++;
    return end;
  }

  private int skipWhitespace(int pos) {
    while (pos < myEnd && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
    return pos;
  }

  private boolean startsWith(int pos, String s) {
    return pos + s.length() <= myEnd && myBuffer.subSequence(pos, pos + s.length()).toString().equals(s);
  }

  private int indexOf(int pos, String s) {
    int index = myBuffer.subSequence(pos, myEnd).toString().indexOf(s);
    return index < 0 ? -1 : pos + index;
  }
}
