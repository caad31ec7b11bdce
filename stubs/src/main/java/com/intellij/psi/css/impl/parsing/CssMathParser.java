// Stand-in for the host IDE's CSS plug-in: parses a math expression of a value: terms joined by + - * /, groups in parentheses and
// a leading sign. An expression with an operator gets a node of the parser's operation type; a single term stays as it is.
package com.intellij.psi.css.impl.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

public class CssMathParser {
  private final CssParser myParser;

  public CssMathParser(CssParser parser) { myParser = parser; }

  /** Parses one expression; false when no term is there (nothing is taken then). */
  public boolean parse() {
    PsiBuilder.Marker expression = mark();
    boolean operation = false;
    if ((getTokenType() == CssElementTypes.CSS_MINUS || getTokenType() == CssElementTypes.CSS_PLUS) && !isValueEnd(lookAhead())) {
      advance();
      operation = true;
    }
    if (!parseTerm(null)) {
      expression.rollbackTo();
      return false;
    }
    while (CssParser.MATH_OPERATORS.contains(getTokenType())) {
      IElementType operator = getTokenType();
      advance();
      operation = true;
      if (!parseTerm(operator)) {
        myParser.error("Term expected");
        break;
      }
    }
    if (operation) expression.done(myParser.getMathOperationElementType());
    else expression.drop();
    return true;
  }

  /** A term, or an expression in parentheses. */
  protected boolean parseTerm(IElementType prevOperation) {
    if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      PsiBuilder.Marker group = mark();
      advance();
      parse();
      while (getTokenType() != null && getTokenType() != CssElementTypes.CSS_RPAREN && !isValueEnd(getTokenType())) {
        if (!parse()) advance(); // what the dialect compares or joins inside the parentheses
      }
      if (getTokenType() == CssElementTypes.CSS_RPAREN) advance();
      else myParser.error("')' expected");
      group.done(myParser.getMathOperationElementType());
      return true;
    }
    return myParser.parseTerm();
  }

  protected IElementType getTokenType() { return myParser.getTokenType(); }

  protected PsiBuilder.Marker mark() { return myParser.mark(); }

  protected void advance() { myParser.advance(); }

  private IElementType lookAhead() { return myParser.getBuilder().lookAhead(1); }

  private static boolean isValueEnd(IElementType type) {
    return type == null || type == CssElementTypes.CSS_SEMICOLON || type == CssElementTypes.CSS_RBRACE || type == CssElementTypes.CSS_RPAREN;
  }
}
