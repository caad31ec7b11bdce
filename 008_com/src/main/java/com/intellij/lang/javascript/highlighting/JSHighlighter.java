package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * The syntax highlighter of JavaScript (and its dialects): the colours of the tokens its dialect's
 * lexer gives, and the keys the semantic highlighting puts on names by what they name.
 */
public class JSHighlighter extends SyntaxHighlighterBase {
  /**
   * Every key here falls back to a default language colour, so a scheme with no JavaScript entries
   * still colours JavaScript.
   */
  public static final TextAttributesKey JS_KEYWORD = createTextAttributesKey("JS.KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey JS_STRING = createTextAttributesKey("JS.STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey JS_NUMBER = createTextAttributesKey("JS.NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  /**
   * Regular expressions fall back to the string colour until a scheme sets their own.
   */
  public static final TextAttributesKey JS_REGEXP = createTextAttributesKey("JS.REGEXP", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey JS_LINE_COMMENT = createTextAttributesKey("JS.LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey JS_BLOCK_COMMENT = createTextAttributesKey("JS.BLOCK_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  /**
   * Doc comments fall back to the block comment colour, not a colour of their own.
   */
  public static final TextAttributesKey JS_DOC_COMMENT = createTextAttributesKey("JS.DOC_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  public static final TextAttributesKey JS_OPERATION_SIGN = createTextAttributesKey("JS.OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey JS_PARENTHS = createTextAttributesKey("JS.PARENTHS", DefaultLanguageHighlighterColors.PARENTHESES);
  public static final TextAttributesKey JS_BRACKETS = createTextAttributesKey("JS.BRACKETS", DefaultLanguageHighlighterColors.BRACKETS);
  public static final TextAttributesKey JS_BRACES = createTextAttributesKey("JS.BRACES", DefaultLanguageHighlighterColors.BRACES);
  public static final TextAttributesKey JS_COMMA = createTextAttributesKey("JS.COMMA", DefaultLanguageHighlighterColors.COMMA);
  public static final TextAttributesKey JS_DOT = createTextAttributesKey("JS.DOT", DefaultLanguageHighlighterColors.DOT);
  public static final TextAttributesKey JS_SEMICOLON = createTextAttributesKey("JS.SEMICOLON", DefaultLanguageHighlighterColors.SEMICOLON);
  /**
   * No fallback: bad characters get a colour only where the scheme sets one.
   */
  public static final TextAttributesKey JS_BAD_CHARACTER = createTextAttributesKey("JS.BADCHARACTER");
  public static final TextAttributesKey JS_XML_TAG = createTextAttributesKey("JS.XML_TAG", DefaultLanguageHighlighterColors.MARKUP_TAG);
  public static final TextAttributesKey JS_XML_ATTRIBUTE = createTextAttributesKey("JS.XML_ATTRIBUTE", DefaultLanguageHighlighterColors.MARKUP_ATTRIBUTE);
  /**
   * No fallback: XML text inside code is left uncoloured unless the scheme sets it.
   */
  public static final TextAttributesKey JS_XML_TEXT = createTextAttributesKey("JS.XML_TEXT");

  // by what a name names (semantic highlighting)
  public static final TextAttributesKey JS_LOCAL_VARIABLE = createTextAttributesKey("JS.LOCAL_VARIABLE", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey JS_GLOBAL_VARIABLE = createTextAttributesKey("JS.GLOBAL_VARIABLE", DefaultLanguageHighlighterColors.GLOBAL_VARIABLE);
  public static final TextAttributesKey JS_PARAMETER = createTextAttributesKey("JS.PARAMETER", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey JS_INSTANCE_MEMBER_VARIABLE = createTextAttributesKey("JS.INSTANCE_MEMBER_VARIABLE", DefaultLanguageHighlighterColors.INSTANCE_FIELD);
  /**
   * Static members share the instance fallback; only a scheme that sets this key tells them apart.
   */
  public static final TextAttributesKey JS_STATIC_MEMBER_VARIABLE = createTextAttributesKey("JS.STATIC_MEMBER_VARIABLE", DefaultLanguageHighlighterColors.INSTANCE_FIELD);
  public static final TextAttributesKey JS_INSTANCE_MEMBER_FUNCTION = createTextAttributesKey("JS.INSTANCE_MEMBER_FUNCTION", DefaultLanguageHighlighterColors.INSTANCE_METHOD);
  /**
   * Static methods share the instance method fallback, like static fields.
   */
  public static final TextAttributesKey JS_STATIC_MEMBER_FUNCTION = createTextAttributesKey("JS.STATIC_MEMBER_FUNCTION", DefaultLanguageHighlighterColors.INSTANCE_METHOD);
  public static final TextAttributesKey JS_GLOBAL_FUNCTION = createTextAttributesKey("JS.GLOBAL_FUNCTION", DefaultLanguageHighlighterColors.FUNCTION_DECLARATION);
  /**
   * Local and global functions share the declaration fallback.
   */
  public static final TextAttributesKey JS_LOCAL_FUNCTION = createTextAttributesKey("JS.LOCAL_FUNCTION", DefaultLanguageHighlighterColors.FUNCTION_DECLARATION);
  public static final TextAttributesKey JS_CLASS = createTextAttributesKey("JS.CLASS", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey JS_INTERFACE = createTextAttributesKey("JS.INTERFACE", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey JS_TYPE_ALIAS = createTextAttributesKey("JS.TYPE_ALIAS", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey JS_MODULE_NAME = createTextAttributesKey("JS.MODULE_NAME", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey JS_LABEL = createTextAttributesKey("JS.LABEL", DefaultLanguageHighlighterColors.IDENTIFIER);

  /**
   * Written only while the class initialises, then only read; every dialect's highlighter shares
   * it.
   */
  private static final Map<IElementType, TextAttributesKey> ourKeys = new HashMap<>();

  static {
    for (IElementType keyword : JSTokenTypes.KEYWORDS.getTypes()) ourKeys.put(keyword, JS_KEYWORD);
    for (IElementType operation : JSTokenTypes.OPERATIONS.getTypes()) {
      // A token that is both an operator and a keyword keeps the keyword colour; without this
      // check the operator loop would overwrite it.
      if (!JSKeywordSets.isKeyword(operation)) ourKeys.put(operation, JS_OPERATION_SIGN);
    }
    ourKeys.put(JSTokenTypes.STRING_LITERAL, JS_STRING);
    ourKeys.put(JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL, JS_STRING);
    ourKeys.put(JSTokenTypes.STRING_TEMPLATE_PART, JS_STRING);
    // The backquote delimiters count as string, so a template literal's quotes match its text
    // parts.
    ourKeys.put(JSTokenTypes.BACKQUOTE, JS_STRING);
    ourKeys.put(JSTokenTypes.HEREDOC_BODY, JS_STRING);
    // Heredoc bounds share the body's string colour.
    ourKeys.put(JSTokenTypes.HEREDOC_BOUND, JS_STRING);
    ourKeys.put(JSTokenTypes.NUMERIC_LITERAL, JS_NUMBER);
    ourKeys.put(JSTokenTypes.REGEXP_LITERAL, JS_REGEXP);
    ourKeys.put(JSTokenTypes.END_OF_LINE_COMMENT, JS_LINE_COMMENT);
    ourKeys.put(JSTokenTypes.C_STYLE_COMMENT, JS_BLOCK_COMMENT);
    ourKeys.put(JSTokenTypes.DOC_COMMENT, JS_DOC_COMMENT);
    ourKeys.put(JSTokenTypes.LPAR, JS_PARENTHS);
    ourKeys.put(JSTokenTypes.RPAR, JS_PARENTHS);
    ourKeys.put(JSTokenTypes.LBRACKET, JS_BRACKETS);
    ourKeys.put(JSTokenTypes.RBRACKET, JS_BRACKETS);
    ourKeys.put(JSTokenTypes.LBRACE, JS_BRACES);
    ourKeys.put(JSTokenTypes.RBRACE, JS_BRACES);
    // LBRACE_OR and OR_RBRACE count as braces too.
    ourKeys.put(JSTokenTypes.LBRACE_OR, JS_BRACES);
    ourKeys.put(JSTokenTypes.OR_RBRACE, JS_BRACES);
    ourKeys.put(JSTokenTypes.COMMA, JS_COMMA);
    ourKeys.put(JSTokenTypes.DOT, JS_DOT);
    ourKeys.put(JSTokenTypes.SEMICOLON, JS_SEMICOLON);
    ourKeys.put(JSTokenTypes.BAD_CHARACTER, JS_BAD_CHARACTER);
    // Tag delimiters and the tag name share one key, so "<", the name, ">" and "/>" colour alike.
    for (IElementType type : new IElementType[]{JSTokenTypes.XML_START_TAG_START, JSTokenTypes.XML_END_TAG_START, JSTokenTypes.XML_TAG_END,
      JSTokenTypes.XML_EMPTY_TAG_END, JSTokenTypes.XML_NAME}) {
      ourKeys.put(type, JS_XML_TAG);
    }
    // The value's delimiters colour with the value itself.
    ourKeys.put(JSTokenTypes.XML_ATTR_VALUE_START, JS_XML_ATTRIBUTE);
    ourKeys.put(JSTokenTypes.XML_ATTR_VALUE, JS_XML_ATTRIBUTE);
    ourKeys.put(JSTokenTypes.XML_ATTR_VALUE_END, JS_XML_ATTRIBUTE);
    ourKeys.put(JSTokenTypes.XML_TAG_CONTENT, JS_XML_TEXT);
  }

  private final DialectOptionHolder myDialect;

  public JSHighlighter(@NotNull DialectOptionHolder dialect) {
    myDialect = dialect;
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    // A new lexer from the dialect on every call, adapted to the platform's lexer API.
    return new FlexAdapter(myDialect.createLexer(true));
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // A token missing from the map gives null, which pack turns into an empty array: the token is
    // not highlighted.
    return pack(ourKeys.get(tokenType));
  }

  /** The dialect the highlighter colours. */
  @NotNull
  public DialectOptionHolder getDialectOptionsHolder() {
    return myDialect;
  }

  /** The key this dialect marks text with where JavaScript would use the given key (by default the key itself). */
  public TextAttributesKey getMappedKey(TextAttributesKey key) {
    // A dialect overrides this to swap JavaScript's keys for its own; the base highlighter keeps
    // JavaScript's.
    return key;
  }
}
