package org.jetbrains.plugins.less.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.less.LESSTokenType;

/**
 * The tokens LESS adds to the CSS ones.
 */
public interface LESSTokenTypes {
  /** "@name", "@@name" (a variable named by another variable's value) and "$name" (a property used as a variable). */
  IElementType VARIABLE = new LESSTokenType("LESS_VARIABLE_TOKEN");
  /** A line comment: "//" to the end of the line. */
  IElementType COMMENT = new LESSTokenType("LESS_COMMENT");
  /** "&", the parent selector. */
  IElementType AMPERSAND = new LESSTokenType("LESS_AMPERSAND");
  /** The backquotes around JavaScript code, and the code. */
  IElementType JS_CODE_DELIM = new LESSTokenType("LESS_JS_CODE_DELIM");
  /**
   * The text between the backquotes; empty backquotes give no JS_CODE token.
   */
  IElementType JS_CODE = new LESSTokenType("LESS_JS_CODE");
  /** "@{", which opens a variable interpolation. */
  IElementType VARIABLE_INTERPOLATION_START = new LESSTokenType("LESS_VARIABLE_INTERPOLATION_START");
  /** "...", the rest of a mixin's arguments. */
  IElementType ELLIPSIS = new LESSTokenType("LESS_ELLIPSIS");

  /** Guard keywords; the lexers give them as identifiers, the parser and the highlighting lexer tell them in guards. */
  IElementType WHEN = new LESSTokenType("LESS_WHEN");
  /**
   * Stands for "or" too: the parser remaps both words to it.
   */
  IElementType AND = new LESSTokenType("LESS_AND");
  IElementType NOT = new LESSTokenType("LESS_NOT");

  /** Comparisons of guards ("=" and ">" are the CSS tokens). */
  IElementType LT = new LESSTokenType("LESS_LT");
  /**
   * "<=" and "=<" both lex to LE, ">=" to GE.
   */
  IElementType LE = new LESSTokenType("LESS_LE");
  IElementType GE = new LESSTokenType("LESS_GE");

  TokenSet GUARD_KEYWORDS = TokenSet.create(WHEN, AND, NOT);
  /**
   * '>' and '=' come from CSS, since the LESS lexer leaves them alone.
   */
  TokenSet COMPARISONS = TokenSet.create(LT, LE, GE, CssElementTypes.CSS_GREATER, CssElementTypes.CSS_EQ);
  /**
   * The comparisons are also operators, so the two sets overlap.
   */
  TokenSet OPERATORS = TokenSet.create(CssElementTypes.CSS_PLUS, CssElementTypes.CSS_MINUS, CssElementTypes.CSS_ASTERISK,
                                       CssElementTypes.CSS_SLASH, CssElementTypes.CSS_GREATER, CssElementTypes.CSS_EQ, LT, LE, GE);
}
