package org.bralarex.highlighter;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.bralarex.lang.lexer._CoffeeScriptLexer;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;
import static org.bralarex.lang.lexer.CoffeeScriptTokenTypes.*;

/** The colours of CoffeeScript's tokens: words of the language, literals, comments, embedded JavaScript, operators. */
public class CoffeeScriptSyntaxHighlighter extends JSHighlighter {
  /**
   * The "COFFEESCRIPT.*" names are the keys colour schemes store; each falls back to the default
   * colour given with it.
   */
  public static final TextAttributesKey KEYWORD = createTextAttributesKey("COFFEESCRIPT.KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey STRING = createTextAttributesKey("COFFEESCRIPT.STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey NUMBER_KEY = createTextAttributesKey("COFFEESCRIPT.NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey COMMENT = createTextAttributesKey("COFFEESCRIPT.COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey BLOCK_COMMENT_KEY =
    createTextAttributesKey("COFFEESCRIPT.BLOCK_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  public static final TextAttributesKey OPERATION_SIGN =
    createTextAttributesKey("COFFEESCRIPT.OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey JAVASCRIPT = createTextAttributesKey("COFFEESCRIPT.JAVASCRIPT", DefaultLanguageHighlighterColors.CONSTANT);
  /** A property of "this" (@name): the annotating visitor marks such names. */
  public static final TextAttributesKey GLOBAL_VARIABLE =
    createTextAttributesKey("COFFEESCRIPT.GLOBAL_VARIABLE", DefaultLanguageHighlighterColors.GLOBAL_VARIABLE);

  private static final TokenSet KEYWORDS = TokenSet.create(
    IF, UNLESS, ELSE, THEN, FOR, OWN, IN, OF, BY, WHEN, WHILE, UNTIL, LOOP, SWITCH, TRY, CATCH, FINALLY, THROW, RETURN, BREAK, CONTINUE,
    CLASS, EXTENDS, SUPER, NEW, DELETE, TYPEOF, INSTANCEOF, DO, DEBUGGER, IMPORT, EXPORT, DEFAULT, AS, BOOL, NULL, UNDEFINED, THIS);
  private static final TokenSet STRINGS = TokenSet.create(STRING_LITERAL, HEREDOC_START, HEREDOC, HEREDOC_END, REGEX_START, REGEX,
                                                         REGEX_END, HEREGEX_START, HEREGEX, HEREGEX_END);

  public CoffeeScriptSyntaxHighlighter() {
    super(DialectOptionHolder.COFFEESCRIPT);
  }

  @Override
  public Lexer getHighlightingLexer() {
    // The null reader is never read: FlexAdapter resets the lexer with the text before it lexes.
    return new FlexAdapter(new _CoffeeScriptLexer((java.io.Reader)null));
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // Order matters: "in", "of" and "instanceof" are in KEYWORDS and also in OPERATION_SIGNS, so
    // they are coloured as keywords.
    if (KEYWORDS.contains(tokenType)) return pack(KEYWORD);
    if (STRINGS.contains(tokenType)) return pack(STRING);
    if (tokenType == NUMBER) return pack(NUMBER_KEY);
    if (tokenType == LINE_COMMENT) return pack(COMMENT);
    // The prose of a literate file is coloured like a block comment.
    if (tokenType == BLOCK_COMMENT || tokenType == LITERATE_BLOCK_COMMENT) return pack(BLOCK_COMMENT_KEY);
    if (tokenType == JAVASCRIPT_LITERAL) return pack(JAVASCRIPT);
    // OPERATION_SIGNS leaves out "is" and "isnt" (EQUALITY_OPERATIONS), so they are added here.
    if (OPERATION_SIGNS.contains(tokenType) || EQUALITY_OPERATIONS.contains(tokenType)) return pack(OPERATION_SIGN);
    // Brackets, names, commas and the like get no colour of their own.
    return EMPTY;
  }

  @Override
  public TextAttributesKey getMappedKey(TextAttributesKey key) {
    // Colours that JavaScript's highlighting gives as JS_KEYWORD use CoffeeScript's keyword colour
    // instead.
    return key == JS_KEYWORD ? KEYWORD : key;
  }
}
