package org.jetbrains.plugins.sass.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.lexer.SCSSLexer;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

/**
 * The lexer of the indented Sass syntax: the SCSS tokens, with the line breaks (EOL) and the white space at a line start (INDENT)
 * as tokens of their own. At a line start, '=' declares a mixin and '+' includes one, and a comment goes on over the lines
 * indented deeper than its own.
 */
public class SASSLexer extends SCSSLexer {
  @Override
  protected IElementType scan(int pos) {
    // Inside a URL the SCSS scan is used unchanged, with no EOL or INDENT tokens.
    if (myState == URL_STATE) return super.scan(pos);
    char c = charAt(pos);
    if (c == '\n') return token(SASSTokenTypes.EOL, pos + 1);
    // A CRLF pair is one EOL token of two characters; a lone CR is one of its own.
    if (c == '\r') return token(SASSTokenTypes.EOL, charAt(pos + 1) == '\n' ? pos + 2 : pos + 1);
    if (c == ' ' || c == '\t' || c == '\f') {
      // Only the blank run at a line start, at the text start or right after a line break, is
      // INDENT. spaceEnd makes the whole run one token, and blanks later in the line are plain
      // white space.
      return token(isLineStart(pos) && (pos == 0 || !isBlank(charAt(pos - 1))) ? SASSTokenTypes.INDENT : SASSTokenTypes.WHITE_SPACE,
                   spaceEnd(pos));
    }
    if (isLineStart(pos)) {
      // Comments are handled here only at a line start; a comment later in a line is left to the
      // SCSS lexer.
      if (c == '/' && (charAt(pos + 1) == '/' || charAt(pos + 1) == '*')) {
        boolean block = charAt(pos + 1) == '*';
        int close = block ? indexOf("*/", pos + 2) : -1;
        if (close >= 0 && close + 2 <= lineEnd(pos)) return token(CssElementTypes.CSS_COMMENT, close + 2);
        return token(block ? CssElementTypes.CSS_COMMENT : SCSSTokenTypes.LINE_COMMENT, indentedBlockEnd(pos));
      }
      // '=' may have blanks before the mixin name ("= name"); '+' needs the name right after it.
      if (c == '=' && isIdentStart(spaceEnd(pos + 1)) || c == '+' && isIdentStart(pos + 1)) {
        myMixinNameExpected = true;
        return token(c == '=' ? SCSSTokenTypes.MIXIN_SYM : SCSSTokenTypes.INCLUDE_SYM, pos + 1);
      }
    }
    return super.scan(pos);
  }

  private static boolean isBlank(char c) { return c == ' ' || c == '\t' || c == '\f'; }

  private int spaceEnd(int pos) {
    while (pos < myBufferEnd && isBlank(myBuffer.charAt(pos))) pos++;
    return pos;
  }

  /** True when only blanks come between the start of pos's line and pos. */
  private boolean isLineStart(int pos) {
    for (int i = pos - 1; i >= 0; i--) {
      char c = myBuffer.charAt(i);
      if (c == '\n' || c == '\r') return true;
      if (!isBlank(c)) return false;
    }
    return true;
  }

  private int indentOf(int pos) {
    int start = pos;
    while (start > 0 && myBuffer.charAt(start - 1) != '\n' && myBuffer.charAt(start - 1) != '\r') start--;
    // Each blank character counts one, a tab or form feed as much as a space.
    return spaceEnd(start) - start;
  }

  /** The end of pos's line and of the lines after it that are indented deeper than it (a blank line ends them). */
  private int indentedBlockEnd(int pos) {
    int indent = indentOf(pos);
    int end = lineEnd(pos);
    while (end < myBufferEnd) {
      // A CRLF pair is stepped over as one line break.
      int next = end + (myBuffer.charAt(end) == '\r' && charAt(end + 1) == '\n' ? 2 : 1);
      int first = spaceEnd(next);
      // The comment stops at the text end, at a blank line, or at a line indented no deeper than
      // its own. For a comment at indent 2, a line at 4 goes on and a line at 2 ends it.
      if (first >= myBufferEnd || charAt(first) == '\n' || charAt(first) == '\r' || first - next <= indent) break;
      end = lineEnd(first);
    }
    return end;
  }
}
