package org.jetbrains.plugins.sass.highlighting;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.css.impl.util.CssHighlighter;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * The colors of Sass and SCSS; each falls back to the CSS color of the same kind (or a common one where CSS has none).
 */
public interface SassScssHighlightingColors {
  /**
   * The first argument is the key's external name, which color schemes store. Renaming it drops
   * users' settings for that key.
   */
  TextAttributesKey MIXIN = createTextAttributesKey("SASS_MIXIN", CssHighlighter.CSS_FUNCTION);
  TextAttributesKey ID_SELECTOR = createTextAttributesKey("SASS_ID_SELECTOR", CssHighlighter.CSS_ID_SELECTOR);
  TextAttributesKey ATTRIBUTE_NAME = createTextAttributesKey("SASS_ATTRIBUTE_NAME", CssHighlighter.CSS_ATTRIBUTE_NAME);
  TextAttributesKey CLASS_NAME = createTextAttributesKey("SASS_CLASS_NAME", CssHighlighter.CSS_CLASS_NAME);
  TextAttributesKey IDENTIFIER = createTextAttributesKey("SASS_IDENTIFIER", CssHighlighter.CSS_IDENT);
  TextAttributesKey STRING = createTextAttributesKey("SASS_STRING", CssHighlighter.CSS_STRING);
  TextAttributesKey NUMBER = createTextAttributesKey("SASS_NUMBER", CssHighlighter.CSS_NUMBER);
  /**
   * CSS has no variables, so this falls back to the common global variable color.
   */
  TextAttributesKey VARIABLE = createTextAttributesKey("SASS_VARIABLE", DefaultLanguageHighlighterColors.GLOBAL_VARIABLE);
  TextAttributesKey EXTEND = createTextAttributesKey("SASS_EXTEND", CssHighlighter.CSS_KEYWORD);
  TextAttributesKey IMPORTANT = createTextAttributesKey("SASS_IMPORTANT", CssHighlighter.CSS_IMPORTANT);
  /**
   * The !global, !default and !optional flags and the dynamic marker share the CSS !important
   * color.
   */
  TextAttributesKey GLOBAL = createTextAttributesKey("SASS_GLOBAL", CssHighlighter.CSS_IMPORTANT);
  TextAttributesKey DEFAULT = createTextAttributesKey("SASS_DEFAULT", CssHighlighter.CSS_IMPORTANT);
  TextAttributesKey DYNAMIC = createTextAttributesKey("SASS_DYNAMIC", CssHighlighter.CSS_IMPORTANT);
  TextAttributesKey OPTIONAL = createTextAttributesKey("SASS_OPTIONAL", CssHighlighter.CSS_IMPORTANT);
  TextAttributesKey PROPERTY_NAME = createTextAttributesKey("SASS_PROPERTY_NAME", CssHighlighter.CSS_PROPERTY_NAME);
  TextAttributesKey PROPERTY_VALUE = createTextAttributesKey("SASS_PROPERTY_VALUE", CssHighlighter.CSS_PROPERTY_VALUE);
  TextAttributesKey TAG_NAME = createTextAttributesKey("SASS_TAG_NAME", CssHighlighter.CSS_TAG_NAME);
  TextAttributesKey FUNCTION = createTextAttributesKey("SASS_FUNCTION", CssHighlighter.CSS_FUNCTION);
  TextAttributesKey URL = createTextAttributesKey("SASS_URL", CssHighlighter.CSS_URL);
  TextAttributesKey COLOR = createTextAttributesKey("SASS_COLOR", CssHighlighter.CSS_COLOR);
  TextAttributesKey PSEUDO = createTextAttributesKey("SASS_PSEUDO", CssHighlighter.CSS_PSEUDO);
  TextAttributesKey UNICODE_RANGE = createTextAttributesKey("SASS_UNICODE_RANGE", CssHighlighter.CSS_UNICODE_RANGE);
  TextAttributesKey PARENTHESES = createTextAttributesKey("SASS_PARENTHESES", CssHighlighter.CSS_PARENTHESES);
  TextAttributesKey BRACES = createTextAttributesKey("SASS_BRACES", CssHighlighter.CSS_BRACES);
  TextAttributesKey BRACKETS = createTextAttributesKey("SASS_BRACKETS", CssHighlighter.CSS_BRACKETS);
  TextAttributesKey DOT = createTextAttributesKey("SASS_DOT", CssHighlighter.CSS_DOT);
  TextAttributesKey COLON = createTextAttributesKey("SASS_COLON", CssHighlighter.CSS_COLON);
  TextAttributesKey COMMA = createTextAttributesKey("SASS_COMMA", CssHighlighter.CSS_COMMA);
  TextAttributesKey SEMICOLON = createTextAttributesKey("SASS_SEMICOLON", CssHighlighter.CSS_SEMICOLON);
  /**
   * Interpolation (#{...}) takes the common template language color, which CSS does not have.
   */
  TextAttributesKey INTERPOLATION = createTextAttributesKey("SASS_INTERPOLATION", DefaultLanguageHighlighterColors.TEMPLATE_LANGUAGE_COLOR);
  TextAttributesKey BAD_CHARACTER = createTextAttributesKey("SASS_BAD_CHARACTER", CssHighlighter.CSS_BAD_CHARACTER);
  TextAttributesKey COMMENT = createTextAttributesKey("SASS_COMMENT", CssHighlighter.CSS_COMMENT);
  TextAttributesKey KEYWORD = createTextAttributesKey("SASS_KEYWORD", CssHighlighter.CSS_KEYWORD);
  TextAttributesKey OPERATORS = createTextAttributesKey("SASS_OPERATORS", CssHighlighter.CSS_OPERATORS);
}
