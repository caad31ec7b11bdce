// Stand-in for the host IDE's CSS plug-in: the highlighting lexer: the tokens of a style sheet lexer, with identifiers (and colors)
// given the types of their place: tag, class, attribute and pseudo names in selectors; property names, known value identifiers
// and hex colors in declarations. Whether an item of a block is a ruleset or a statement is told by what comes first after it,
// a '{' or a ';' / '}'. A dialect's lexer extends it through remap().
package com.intellij.psi.css.impl.util;

import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

public class CssHighlighterLexer extends LexerBase {
  protected final Lexer myDelegate;
  protected final Set<String> myValueIdentifiers;
  private IElementType myType;
  /** The last token that is not white space or a comment. */
  protected IElementType myPrevious;
  protected boolean myItemStart;
  protected boolean mySelector;
  protected boolean myInValue;
  protected boolean myInPrelude;

  public CssHighlighterLexer(Lexer delegate, Set<String> valueIdentifiers) {
    myDelegate = delegate;
    myValueIdentifiers = valueIdentifiers;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myDelegate.start(buffer, startOffset, endOffset, initialState);
    myPrevious = null;
    myItemStart = true;
    mySelector = false;
    myInValue = false;
    myInPrelude = false;
    locate();
  }

  @Override public IElementType getTokenType() { return myType; }
  @Override public int getTokenStart() { return myDelegate.getTokenStart(); }
  @Override public int getTokenEnd() { return myDelegate.getTokenEnd(); }
  @Override public CharSequence getBufferSequence() { return myDelegate.getBufferSequence(); }
  @Override public int getBufferEnd() { return myDelegate.getBufferEnd(); }

  @Override
  public void advance() {
    myDelegate.advance();
    locate();
  }

  private void locate() {
    IElementType raw = myDelegate.getTokenType();
    if (raw == null || isWhitespaceOrComment(raw)) {
      myType = raw;
      return;
    }
    if (myItemStart) {
      myItemStart = false;
      myInPrelude = CssElementTypes.AT_KEYWORDS.contains(raw);
      mySelector = !myInPrelude && isRulesetAhead(myDelegate.getTokenStart());
      myInValue = false;
    }
    myType = myInPrelude ? raw : remap(raw);
    if (raw == CssElementTypes.CSS_LBRACE || raw == CssElementTypes.CSS_RBRACE || raw == CssElementTypes.CSS_SEMICOLON) {
      myItemStart = true;
    }
    else if (raw == CssElementTypes.CSS_COLON && !mySelector && !myInPrelude) {
      myInValue = true;
    }
    myPrevious = raw;
  }

  protected boolean isWhitespaceOrComment(IElementType type) { return type == TokenType.WHITE_SPACE || CssElementTypes.COMMENTS.contains(type); }

  /** The type to show for a token (outside at-rule preludes). */
  protected IElementType remap(IElementType raw) {
    if (raw == CssElementTypes.CSS_IDENT) {
      if (myPrevious == CssElementTypes.CSS_PERIOD) return CssElementTypes.CSS_CLASS_NAME;
      if (mySelector) {
        if (myPrevious == CssElementTypes.CSS_COLON) return CssElementTypes.CSS_PSEUDO;
        if (myPrevious == CssElementTypes.CSS_LBRACKET) return CssElementTypes.CSS_ATTRIBUTE_NAME;
        return CssElementTypes.CSS_TAG_NAME;
      }
      if (!myInValue) return CssElementTypes.CSS_PROPERTY_NAME;
      return myValueIdentifiers.contains(myDelegate.getTokenText().toLowerCase()) ? CssElementTypes.CSS_PROPERTY_VALUE : raw;
    }
    if (raw == CssElementTypes.CSS_FUNCTION_TOKEN && mySelector && myPrevious == CssElementTypes.CSS_COLON) return CssElementTypes.CSS_PSEUDO;
    if (raw == CssElementTypes.CSS_HASH && myInValue && isHexColor(myDelegate.getTokenText())) return CssElementTypes.CSS_COLOR;
    return raw;
  }

  private static boolean isHexColor(String text) {
    int n = text.length() - 1;
    if (n != 3 && n != 4 && n != 6 && n != 8) return false;
    for (int i = 1; i < text.length(); i++) {
      char c = text.charAt(i);
      if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F')) return false;
    }
    return true;
  }

  /** True when the item at pos is a ruleset: a '{' (not of an interpolation) comes before the next ';' or '}'. */
  protected boolean isRulesetAhead(int pos) {
    CharSequence text = getBufferSequence();
    int end = getBufferEnd();
    int parens = 0;
    for (int i = pos; i < end; i++) {
      char c = text.charAt(i);
      if (c == '"' || c == '\'') {
        for (i++; i < end && text.charAt(i) != c && text.charAt(i) != '\n'; i++) if (text.charAt(i) == '\\') i++;
      }
      else if (c == '/' && i + 1 < end && text.charAt(i + 1) == '*') {
        i += 2;
        while (i + 1 < end && !(text.charAt(i) == '*' && text.charAt(i + 1) == '/')) i++;
        i++;
      }
      else if (c == '(') parens++;
      else if (c == ')') parens--;
      else if (c == '{' && i > 0 && (text.charAt(i - 1) == '@' || text.charAt(i - 1) == '#')) {
        while (i < end && text.charAt(i) != '}') i++;
      }
      else if (parens <= 0 && c == '{') return true;
      else if (parens <= 0 && (c == ';' || c == '}')) return false;
    }
    return false;
  }
}
