package org.jetbrains.plugins.scss.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.scss.SCSSLanguage;

/**
 * The tokens SCSS adds to those of CSS; the indented Sass syntax shares them (see SASSTokenTypes).
 */
public interface SCSSTokenTypes {
  /**
   * Both comment kinds are listed in COMMENTS below; a new comment token belongs there too.
   */
  IElementType LINE_COMMENT = new IElementType("SCSS_LINE_COMMENT", SCSSLanguage.INSTANCE);
  /** A variable with its dollar sign, as in $width. */
  IElementType VARIABLE = new IElementType("SCSS_VARIABLE_TOKEN", SCSSLanguage.INSTANCE);
  /** The parent selector in a nested selector. */
  IElementType AMPERSAND = new IElementType("SCSS_AMPERSAND", SCSSLanguage.INSTANCE);
  /**
   * The prefix is "#{". The suffix is the '}' that closes it, told apart from a block brace by the
   * lexer's depth count.
   */
  IElementType INTERPOLATION_PREFIX = new IElementType("SCSS_INTERPOLATION_PREFIX", SCSSLanguage.INSTANCE);
  IElementType INTERPOLATION_SUFFIX = new IElementType("SCSS_INTERPOLATION_SUFFIX", SCSSLanguage.INSTANCE);
  /** The name of a mixin where it is declared or included. */
  IElementType MIXIN = new IElementType("SCSS_MIXIN_NAME", SCSSLanguage.INSTANCE);

  /**
   * Each directive token comes from SCSSLexer.atKeywordType. A new one needs a case there and, if
   * it starts a statement, a branch in SCSSParser.parseItem.
   */
  IElementType MIXIN_SYM = new IElementType("SCSS_MIXIN_SYM", SCSSLanguage.INSTANCE);
  IElementType INCLUDE_SYM = new IElementType("SCSS_INCLUDE_SYM", SCSSLanguage.INSTANCE);
  IElementType FUNCTION_SYM = new IElementType("SCSS_FUNCTION_SYM", SCSSLanguage.INSTANCE);
  IElementType RETURN_SYM = new IElementType("SCSS_RETURN_SYM", SCSSLanguage.INSTANCE);
  IElementType EXTEND_SYM = new IElementType("SCSS_EXTEND_SYM", SCSSLanguage.INSTANCE);
  IElementType IF_SYM = new IElementType("SCSS_IF_SYM", SCSSLanguage.INSTANCE);
  IElementType ELSE_SYM = new IElementType("SCSS_ELSE_SYM", SCSSLanguage.INSTANCE);
  IElementType FOR_SYM = new IElementType("SCSS_FOR_SYM", SCSSLanguage.INSTANCE);
  IElementType EACH_SYM = new IElementType("SCSS_EACH_SYM", SCSSLanguage.INSTANCE);
  IElementType WHILE_SYM = new IElementType("SCSS_WHILE_SYM", SCSSLanguage.INSTANCE);
  IElementType CONTENT_SYM = new IElementType("SCSS_CONTENT_SYM", SCSSLanguage.INSTANCE);
  IElementType AT_ROOT_SYM = new IElementType("SCSS_AT_ROOT_SYM", SCSSLanguage.INSTANCE);
  IElementType DEBUG_SYM = new IElementType("SCSS_DEBUG_SYM", SCSSLanguage.INSTANCE);
  IElementType WARN_SYM = new IElementType("SCSS_WARN_SYM", SCSSLanguage.INSTANCE);
  IElementType ERROR_SYM = new IElementType("SCSS_ERROR_SYM", SCSSLanguage.INSTANCE);

  /**
   * Made only after '!' by the lexer; the bare word stays an identifier.
   */
  IElementType DEFAULT = new IElementType("SCSS_DEFAULT", SCSSLanguage.INSTANCE);
  IElementType GLOBAL = new IElementType("SCSS_GLOBAL", SCSSLanguage.INSTANCE);
  IElementType OPTIONAL = new IElementType("SCSS_OPTIONAL", SCSSLanguage.INSTANCE);
  IElementType DYNAMIC = new IElementType("SCSS_DYNAMIC", SCSSLanguage.INSTANCE);

  /**
   * A lone '>' has no token here. It stays CSS_GREATER, which OPERATORS includes.
   */
  IElementType EQEQ = new IElementType("SCSS_EQEQ", SCSSLanguage.INSTANCE);
  IElementType NOTEQ = new IElementType("SCSS_NOTEQ", SCSSLanguage.INSTANCE);
  IElementType LT = new IElementType("SCSS_LT", SCSSLanguage.INSTANCE);
  IElementType LE = new IElementType("SCSS_LE", SCSSLanguage.INSTANCE);
  IElementType GE = new IElementType("SCSS_GE", SCSSLanguage.INSTANCE);

  TokenSet COMMENTS = TokenSet.create(CssElementTypes.CSS_COMMENT, LINE_COMMENT);
  /** The directives (@extend has its own color and is not among them). */
  TokenSet KEYWORDS = TokenSet.create(MIXIN_SYM, INCLUDE_SYM, FUNCTION_SYM, RETURN_SYM, IF_SYM, ELSE_SYM, FOR_SYM, EACH_SYM, WHILE_SYM,
                                      CONTENT_SYM, AT_ROOT_SYM, DEBUG_SYM, WARN_SYM, ERROR_SYM);
  /** Operators of expressions; a binary operation takes any of them. */
  TokenSet OPERATORS = TokenSet.create(EQEQ, NOTEQ, LT, LE, GE, CssElementTypes.CSS_GREATER, CssElementTypes.CSS_PLUS,
                                       CssElementTypes.CSS_MINUS, CssElementTypes.CSS_ASTERISK, CssElementTypes.CSS_SLASH,
                                       CssElementTypes.CSS_PERCENT);
  /**
   * CSS_IMPORTANT counts as a flag, so "!important" is skipped after a variable value and ends
   * values and selectors just like "!default".
   */
  TokenSet FLAGS = TokenSet.create(DEFAULT, GLOBAL, OPTIONAL, DYNAMIC, CssElementTypes.CSS_IMPORTANT);
}
