// Stand-in for the host IDE's CSS plug-in: the CSS syntax highlighter: its attribute keys (each falling back to a common key), the
// highlighting lexer that tells identifiers apart by their place, and the keys of each token type.
package com.intellij.psi.css.impl.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.MultiMap;

import java.util.HashMap;
import java.util.Map;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class CssHighlighter extends SyntaxHighlighterBase {
  public static final TextAttributesKey CSS_IDENT = createTextAttributesKey("CSS.IDENT", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey CSS_STRING = createTextAttributesKey("CSS.STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey CSS_NUMBER = createTextAttributesKey("CSS.NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey CSS_KEYWORD = createTextAttributesKey("CSS.KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey CSS_IMPORTANT = createTextAttributesKey("CSS.IMPORTANT", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey CSS_PROPERTY_NAME = createTextAttributesKey("CSS.PROPERTY_NAME", DefaultLanguageHighlighterColors.INSTANCE_FIELD);
  public static final TextAttributesKey CSS_PROPERTY_VALUE = createTextAttributesKey("CSS.PROPERTY_VALUE", DefaultLanguageHighlighterColors.CONSTANT);
  public static final TextAttributesKey CSS_FUNCTION = createTextAttributesKey("CSS.FUNCTION", DefaultLanguageHighlighterColors.FUNCTION_CALL);
  public static final TextAttributesKey CSS_URL = createTextAttributesKey("CSS.URL", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey CSS_COLOR = createTextAttributesKey("CSS.COLOR", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey CSS_PSEUDO = createTextAttributesKey("CSS.PSEUDO", DefaultLanguageHighlighterColors.INSTANCE_METHOD);
  public static final TextAttributesKey CSS_COMMENT = createTextAttributesKey("CSS.COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  public static final TextAttributesKey CSS_TAG_NAME = createTextAttributesKey("CSS.TAG_NAME", DefaultLanguageHighlighterColors.MARKUP_TAG);
  public static final TextAttributesKey CSS_ID_SELECTOR = createTextAttributesKey("CSS.HASH", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey CSS_CLASS_NAME = createTextAttributesKey("CSS.CLASS_NAME", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey CSS_ATTRIBUTE_NAME = createTextAttributesKey("CSS.ATTRIBUTE_NAME", DefaultLanguageHighlighterColors.MARKUP_ATTRIBUTE);
  public static final TextAttributesKey CSS_UNICODE_RANGE = createTextAttributesKey("CSS.UNICODE.RANGE", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey CSS_PARENTHESES = createTextAttributesKey("CSS.PARENTHESES", DefaultLanguageHighlighterColors.PARENTHESES);
  public static final TextAttributesKey CSS_BRACKETS = createTextAttributesKey("CSS.BRACKETS", DefaultLanguageHighlighterColors.BRACKETS);
  public static final TextAttributesKey CSS_BRACES = createTextAttributesKey("CSS.BRACES", DefaultLanguageHighlighterColors.BRACES);
  public static final TextAttributesKey CSS_DOT = createTextAttributesKey("CSS.DOT", DefaultLanguageHighlighterColors.DOT);
  public static final TextAttributesKey CSS_SEMICOLON = createTextAttributesKey("CSS.SEMICOLON", DefaultLanguageHighlighterColors.SEMICOLON);
  public static final TextAttributesKey CSS_COLON = createTextAttributesKey("CSS.COLON", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey CSS_COMMA = createTextAttributesKey("CSS.COMMA", DefaultLanguageHighlighterColors.COMMA);
  public static final TextAttributesKey CSS_OPERATORS = createTextAttributesKey("CSS.OPERATORS", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey CSS_BAD_CHARACTER = createTextAttributesKey("CSS.BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);

  private static final Map<IElementType, TextAttributesKey> ourMap = new HashMap<>();

  static {
    ourMap.put(CssElementTypes.CSS_IDENT, CSS_IDENT);
    ourMap.put(CssElementTypes.CSS_STRING_TOKEN, CSS_STRING);
    ourMap.put(CssElementTypes.CSS_NUMBER, CSS_NUMBER);
    ourMap.put(CssElementTypes.CSS_IMPORTANT, CSS_IMPORTANT);
    ourMap.put(CssElementTypes.CSS_COMMENT, CSS_COMMENT);
    ourMap.put(CssElementTypes.CSS_HASH, CSS_ID_SELECTOR);
    ourMap.put(CssElementTypes.CSS_PROPERTY_NAME, CSS_PROPERTY_NAME);
    ourMap.put(CssElementTypes.CSS_PROPERTY_VALUE, CSS_PROPERTY_VALUE);
    ourMap.put(CssElementTypes.CSS_TAG_NAME, CSS_TAG_NAME);
    ourMap.put(CssElementTypes.CSS_CLASS_NAME, CSS_CLASS_NAME);
    ourMap.put(CssElementTypes.CSS_ATTRIBUTE_NAME, CSS_ATTRIBUTE_NAME);
    ourMap.put(CssElementTypes.CSS_PSEUDO, CSS_PSEUDO);
    ourMap.put(CssElementTypes.CSS_COLOR, CSS_COLOR);
    ourMap.put(CssElementTypes.CSS_FUNCTION_TOKEN, CSS_FUNCTION);
    ourMap.put(CssElementTypes.CSS_URI_START, CSS_FUNCTION);
    ourMap.put(CssElementTypes.CSS_URL, CSS_URL);
    ourMap.put(CssElementTypes.CSS_UNICODE_RANGE, CSS_UNICODE_RANGE);
    ourMap.put(CssElementTypes.CSS_LPAREN, CSS_PARENTHESES);
    ourMap.put(CssElementTypes.CSS_RPAREN, CSS_PARENTHESES);
    ourMap.put(CssElementTypes.CSS_LBRACKET, CSS_BRACKETS);
    ourMap.put(CssElementTypes.CSS_RBRACKET, CSS_BRACKETS);
    ourMap.put(CssElementTypes.CSS_LBRACE, CSS_BRACES);
    ourMap.put(CssElementTypes.CSS_RBRACE, CSS_BRACES);
    ourMap.put(CssElementTypes.CSS_PERIOD, CSS_DOT);
    ourMap.put(CssElementTypes.CSS_SEMICOLON, CSS_SEMICOLON);
    ourMap.put(CssElementTypes.CSS_COLON, CSS_COLON);
    ourMap.put(CssElementTypes.CSS_COMMA, CSS_COMMA);
    ourMap.put(CssElementTypes.CSS_BAD_CHARACTER, CSS_BAD_CHARACTER);
    for (IElementType type : CssElementTypes.OPERATORS.getTypes()) ourMap.put(type, CSS_OPERATORS);
    for (IElementType type : CssElementTypes.AT_KEYWORDS.getTypes()) ourMap.put(type, CSS_KEYWORD);
  }

  @Override
  public Lexer getHighlightingLexer() {
    return new CssHighlighterLexer(new CssLexer(), CssElementDescriptorFactory2.getInstance().getValueIdentifiers());
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) { return pack(ourMap.get(tokenType)); }

  /** The keys of each token type, as a fresh multimap. */
  public MultiMap<IElementType, TextAttributesKey> getEmbeddedTokenAttributes() {
    MultiMap<IElementType, TextAttributesKey> map = MultiMap.create();
    map.putAllValues(ourMap);
    return map;
  }
}
