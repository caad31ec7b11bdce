// Stand-in for the host IDE: the base of parsers of languages whose blocks are marked by indentation: the builder, markers,
// look-ahead, and where lines begin (a line's indent is the count of blank characters before its first token).
package com.intellij.indentation;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

public abstract class AbstractIndentParser {
  protected PsiBuilder myBuilder;

  /** The token type that stands for a change of indentation, or null when the parser reads indentation from the whitespace. */
  protected abstract IElementType getIndentElementType();

  /** The token type of a line end, or null when line ends are part of the whitespace. */
  protected abstract IElementType getEolElementType();

  /** A marker at the current token (the flag tells it may be rolled back; this host keeps nothing more for it). */
  protected PsiBuilder.Marker mark(boolean couldBeRolledBack) {
    return myBuilder.mark();
  }

  protected IElementType getTokenType() {
    return myBuilder.getTokenType();
  }

  protected String getTokenText() {
    String text = myBuilder.getTokenText();
    return text == null ? "" : text;
  }

  protected boolean eof() {
    return myBuilder.eof();
  }

  /** The token STEPS raw tokens away (whitespace and comments counted; negative: before). */
  protected IElementType rawLookup(int steps) {
    return myBuilder.rawLookup(steps);
  }

  /** The token STEPS tokens ahead (whitespace and comments skipped). */
  protected IElementType lookAhead(int steps) {
    return myBuilder.lookAhead(steps);
  }

  /** Whether the current token is the first of its line (or of the text). */
  protected boolean isNewLine() {
    CharSequence text = myBuilder.getOriginalText();
    for (int i = myBuilder.getCurrentOffset() - 1; i >= 0; i--) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r') return true;
      if (!Character.isWhitespace(c)) return false;
    }
    return true;
  }

  /** The indent of the current token's line. */
  protected int getCurrentIndent() {
    CharSequence text = myBuilder.getOriginalText();
    int lineStart = Math.min(myBuilder.getCurrentOffset(), text.length());
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n' && text.charAt(lineStart - 1) != '\r') lineStart--;
    int indent = 0;
    while (lineStart + indent < text.length() && (text.charAt(lineStart + indent) == ' ' || text.charAt(lineStart + indent) == '\t')) indent++;
    return indent;
  }
}
