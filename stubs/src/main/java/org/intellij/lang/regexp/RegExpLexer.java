// Stand-in for the host IDE's RegExp plug-in: the lexer of regular expressions (JavaScript's syntax: escapes, classes, groups,
// alternatives, quantifiers, anchors).
package org.intellij.lang.regexp;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpLexer extends LexerBase {
  private static final Pattern GROUP_OPENING = Pattern.compile("\\((\\?(:|=|!|<=|<!|<[A-Za-z_$][\\w$]*>))?");
  private static final Pattern COUNT = Pattern.compile("\\{\\d+(,\\d*)?}\\??");
  private static final Pattern ESCAPE = Pattern.compile("\\\\(u\\{[0-9a-fA-F]+}|u[0-9a-fA-F]{4}|x[0-9a-fA-F]{2}|c[A-Za-z]|[\\s\\S])");

  private CharSequence myBuffer;
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  private boolean myInClass;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    myInClass = false;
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
    CharSequence rest = myBuffer.subSequence(pos, myEnd);
    char c = rest.charAt(0);
    if (c == '\\') {
      Matcher escape = ESCAPE.matcher(rest);
      if (escape.lookingAt()) set(RegExpTT.ESC_CHARACTER, pos + escape.end());
      else set(RegExpTT.BAD_CHARACTER, pos + 1);
    }
    else if (myInClass) {
      if (c == ']') myInClass = false;
      set(c == ']' ? RegExpTT.CLASS_END : RegExpTT.CHARACTER, pos + 1);
    }
    else if (c == '[') {
      myInClass = true;
      set(RegExpTT.CLASS_BEGIN, pos + (rest.length() > 1 && rest.charAt(1) == '^' ? 2 : 1));
    }
    else if (c == '(') {
      Matcher opening = GROUP_OPENING.matcher(rest);
      set(RegExpTT.GROUP_BEGIN, pos + (opening.lookingAt() ? opening.end() : 1));
    }
    else if (c == '{' && COUNT.matcher(rest).lookingAt()) {
      Matcher count = COUNT.matcher(rest);
      count.lookingAt();
      set(RegExpTT.QUANTIFIER, pos + count.end());
    }
    else if (c == '*' || c == '+' || c == '?') {
      set(RegExpTT.QUANTIFIER, pos + (rest.length() > 1 && rest.charAt(1) == '?' ? 2 : 1));
    }
    else {
      set(c == ')' ? RegExpTT.GROUP_END : c == '|' ? RegExpTT.UNION : c == '.' ? RegExpTT.DOT : c == '^' ? RegExpTT.CARET
          : c == '$' ? RegExpTT.DOLLAR : RegExpTT.CHARACTER, pos + 1);
    }
  }

  private void set(IElementType type, int end) {
    myTokenType = type;
    myTokenEnd = end;
  }
}
