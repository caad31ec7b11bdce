/*
 * Extends the CSS math parser so that LESS variables and escape strings can stand as operands.
 * Variables are handed to the owning LESSParser, and escape strings are consumed through that same
 * parser. Escape strings found before or after a CSS math expression are each wrapped as a
 * CSS_TERM node.
 */
package org.jetbrains.plugins.less.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.parsing.CssMathParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

public class LessMathParser extends CssMathParser {
  @NotNull
  private final LESSParser myParser;

  public LessMathParser(@NotNull LESSParser parser) {
    super(parser);
    myParser = parser;
  }

  @Override
  public boolean parse() {
    // Leading escape strings come first; if at least one was read and a closing paren follows, the
    // expression is finished and the CSS math parse is skipped.
    boolean result = parseEscapeStringsAsTerms();
    if (result && getTokenType() == CssElementTypes.CSS_RPAREN) return true;
    if (super.parse()) {
      result = true;
      // Trailing escape strings are only tried when the CSS math parse succeeded.
      parseEscapeStringsAsTerms(); // after css math
    }
    return result;
  }

  @Override
  protected boolean parseTerm(IElementType prevOperation) {
    final boolean parsed = parseTermInner(prevOperation);
    // When escape strings follow a term, all of them are consumed and one more term is attempted;
    // true is returned whatever that term yields.
    if (myParser.parseEscapeString()) {
      while(myParser.parseEscapeString()) { }
      parseTerm(prevOperation);
      return true;
    }
    return parsed;
  }

  private boolean parseTermInner(IElementType prevOperation) {
    // A variable is a complete term here and never reaches the CSS term parser.
    if (getTokenType() == LESSTokenTypes.VARIABLE) {
      myParser.parseVariable();
      return true;
    }
    return super.parseTerm(prevOperation);
  }

  private boolean parseEscapeStringsAsTerms() {
    if (parseEscapeStringAsTerm()) {
      while (parseEscapeStringAsTerm()) { }
      return true;
    }
    return false;
  }

  private boolean parseEscapeStringAsTerm() {
    // Rolling back on failure keeps an empty CSS_TERM from being left in the tree.
    final PsiBuilder.Marker m = mark();
    if (myParser.parseEscapeString()) {
      m.done(CssElementTypes.CSS_TERM);
      return true;
    }
    m.rollbackTo();
    return false;
  }
}
