package org.jetbrains.plugins.sass.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

/**
 * The tokens of the indented Sass syntax: those of CSS and SCSS, plus the indentation at a line start and the line ends, which
 * close statements and open and close blocks. The property, value and tag name types are given by the highlighting lexer only.
 */
public interface SASSTokenTypes {
  /**
   * Blanks within a line are the platform's white space. INDENT and EOL are separate types, so the
   * parser and the highlighting lexer test them by name.
   */
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
  /** The white space at the start of a line. */
  IElementType INDENT = new IElementType("SASS_INDENT", SASSLanguage.INSTANCE);
  /** A line break. */
  IElementType EOL = new IElementType("SASS_EOL", SASSLanguage.INSTANCE);
  /**
   * The same set as SCSS, so line and block comments are both skipped wherever comments are.
   */
  TokenSet COMMENTS = SCSSTokenTypes.COMMENTS;

  /**
   * Aliases of the CSS and SCSS types: the Sass lexer gives these tokens unchanged, so code may
   * test either name.
   */
  IElementType STRING = CssElementTypes.CSS_STRING_TOKEN;
  IElementType IDENTIFIER = CssElementTypes.CSS_IDENT;
  IElementType NUMBER = CssElementTypes.CSS_NUMBER;
  IElementType FUNCTION_TOKEN = CssElementTypes.CSS_FUNCTION_TOKEN;
  IElementType IMPORTANT = CssElementTypes.CSS_IMPORTANT;
  IElementType MIXIN = SCSSTokenTypes.MIXIN;
  IElementType AMPERSAND = SCSSTokenTypes.AMPERSAND;
  IElementType VARIABLE = SCSSTokenTypes.VARIABLE;
  IElementType EXTEND_TOKEN = SCSSTokenTypes.EXTEND_SYM;
  IElementType GLOBAL = SCSSTokenTypes.GLOBAL;
  IElementType DEFAULT = SCSSTokenTypes.DEFAULT;
  IElementType DYNAMIC = SCSSTokenTypes.DYNAMIC;
  IElementType OPTIONAL = SCSSTokenTypes.OPTIONAL;
  IElementType INTERPOLATION_PREFIX = SCSSTokenTypes.INTERPOLATION_PREFIX;
  IElementType INTERPOLATION_SUFFIX = SCSSTokenTypes.INTERPOLATION_SUFFIX;

  IElementType PROPERTY_NAME = CssElementTypes.CSS_PROPERTY_NAME;
  IElementType PROPERTY_VALUE = CssElementTypes.CSS_PROPERTY_VALUE;
  IElementType TAG_NAME = CssElementTypes.CSS_TAG_NAME;

  /** The directives, the CSS at-keywords among them. */
  TokenSet KEYWORDS = TokenSet.orSet(SCSSTokenTypes.KEYWORDS, CssElementTypes.AT_KEYWORDS);
  TokenSet OPERATORS = SCSSTokenTypes.OPERATORS;
}
