package com.intellij.sql.dialects.common;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.util.SqlTokenRegistry;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The small steps the common grammar is written with: tokens and words consumed when present,
 * expected ones reported when missing, names, references and data types read by the dialect's
 * parser (so that a dialect's names and types are its own).
 */
public class SqlGrammar extends SqlGeneratedParserUtil {
  /**
   * Protected so that grammar classes can extend this one and use its steps unqualified.
   */
  protected SqlGrammar() {
  }

  /**
   * The dialect's parser the builder works for.
   */
  public static @NotNull SqlParser parser(@NotNull PsiBuilder b) {
    return getParser(b);
  }

  public static boolean at(@NotNull PsiBuilder b, @NotNull IElementType type) {
    return b.getTokenType() == type;
  }

  public static boolean atAny(@NotNull PsiBuilder b, @NotNull TokenSet types) {
    return types.contains(b.getTokenType());
  }

  /**
   * Whether the token (steps ahead) is the word: its keyword token, or a name of that text (a word
   * the dialect does not have as a keyword).
   */
  public static boolean atWord(@NotNull PsiBuilder b, int steps, @NotNull String word) {
    // A keyword can be recognized from its token type at any distance, but a name's text only at
    // the current token. So a name further ahead never matches here; words() checks those through
    // lookAheadText.
    IElementType type = steps == 0 ? b.getTokenType() : b.lookAhead(steps);
    if (type == null) return false;
    if (type instanceof SqlKeywordTokenType) return word.equalsIgnoreCase(type.toString());
    if (type != SqlTokens.SQL_IDENT) return false;
    if (steps == 0) {
      String text = b.getTokenText();
      return text != null && text.equalsIgnoreCase(word);
    }
    return false;
  }

  public static boolean atWord(@NotNull PsiBuilder b, @NotNull String word) {
    return atWord(b, 0, word);
  }

  public static boolean tok(@NotNull PsiBuilder b, @NotNull IElementType type) {
    if (b.getTokenType() != type) return false;
    b.advanceLexer();
    return true;
  }

  public static boolean tokAny(@NotNull PsiBuilder b, @NotNull TokenSet types) {
    if (!types.contains(b.getTokenType())) return false;
    b.advanceLexer();
    return true;
  }

  /**
   * The word (as its keyword token) when it is here.
   */
  public static boolean word(@NotNull PsiBuilder b, @NotNull String word) {
    if (!atWord(b, word)) return false;
    // A name spelled like the word becomes the word's keyword token, so the tree holds a keyword
    // whichever way the dialect lexed it. The English locale keeps the upper-casing the same under
    // any default locale.
    if (b.getTokenType() == SqlTokens.SQL_IDENT) b.remapCurrentToken(SqlTokenRegistry.getType(word.toUpperCase(Locale.ENGLISH)));
    b.advanceLexer();
    return true;
  }

  /**
   * The words in a row, all or none (nothing consumed when they are not all there).
   */
  public static boolean words(@NotNull PsiBuilder b, @NotNull String... words) {
    // All words are checked before anything is consumed. For "NOT", "NULL" at "NOT x", nothing is
    // consumed and the result is false.
    for (int i = 0; i < words.length; i++) {
      if (!atWord(b, i, words[i]) && !(i > 0 && isKeywordAhead(b, i, words[i]))) return false;
    }
    // Every word is known to be present here, so each word() call consumes exactly one token.
    for (String w : words) word(b, w);
    return true;
  }

  private static boolean isKeywordAhead(PsiBuilder b, int steps, String word) {
    IElementType type = b.lookAhead(steps);
    return type == SqlTokens.SQL_IDENT && word.equalsIgnoreCase(lookAheadText(b, steps));
  }

  /**
   * The text of the token some steps ahead (white space and comments skipped), or null.
   */
  public static @Nullable String lookAheadText(@NotNull PsiBuilder b, int steps) {
    // The marker rolls back whatever the loop advanced, so the builder is left where it was.
    // Reaching the end of the file at any step gives null.
    PsiBuilder.Marker m = b.mark();
    try {
      for (int i = 0; i < steps && !b.eof(); i++) b.advanceLexer();
      return b.eof() ? null : b.getTokenText();
    }
    finally {
      m.rollbackTo();
    }
  }

  public static boolean expect(@NotNull PsiBuilder b, @NotNull IElementType type, @NotNull String what) {
    // On a miss the error is placed at the current token and nothing is consumed.
    if (tok(b, type)) return true;
    b.error(what + " expected");
    return false;
  }

  public static boolean expectWord(@NotNull PsiBuilder b, @NotNull String word) {
    if (word(b, word)) return true;
    b.error(word + " expected");
    return false;
  }

  public static boolean expectParen(@NotNull PsiBuilder b) {
    return expect(b, SqlTokens.SQL_RIGHT_PAREN, "')'");
  }

  /**
   * A name as an identifier node.
   */
  public static boolean identifier(@NotNull PsiBuilder b) {
    return parser(b).parseIdentifier(b, true);
  }

  public static boolean identifierRequired(@NotNull PsiBuilder b) {
    return parser(b).parseIdentifier(b, false);
  }

  /**
   * Whether a name is here (a name token or a keyword the dialect lets name things, but not GO ending a batch).
   */
  public static boolean atName(@NotNull PsiBuilder b) {
    IElementType type = b.getTokenType();
    return type == SqlTokens.SQL_IDENT || type == SqlTokens.SQL_IDENT_DELIMITED ||
           type instanceof SqlKeywordTokenType && !parser(b).getLanguage().isReservedKeyword(type) && !parser(b).atBatchSeparator(b);
  }

  /**
   * A (qualified) reference of the type.
   */
  public static boolean ref(@NotNull PsiBuilder b, @NotNull SqlReferenceElementType type) {
    return parser(b).parseReferenceExpression(b, type);
  }

  public static boolean refRequired(@NotNull PsiBuilder b, @NotNull SqlReferenceElementType type) {
    if (ref(b, type)) return true;
    b.error("<" + type.getTargetKind().code() + " name> expected");
    return false;
  }

  /**
   * References of the type separated by commas.
   */
  public static boolean refList(@NotNull PsiBuilder b, @NotNull SqlReferenceElementType type) {
    // Only a missing first reference fails the list. A missing one after a comma is reported and
    // the list still succeeds.
    if (!refRequired(b, type)) return false;
    while (tok(b, SqlTokens.SQL_COMMA)) refRequired(b, type);
    return true;
  }

  public static boolean dataType(@NotNull PsiBuilder b, int l) {
    return parser(b).parseDataType(b, l + 1, false);
  }

  public static boolean dataTypeRequired(@NotNull PsiBuilder b, int l) {
    if (dataType(b, l)) return true;
    b.error("<data type> expected");
    return false;
  }

  public static boolean expression(@NotNull PsiBuilder b, int l) {
    return SqlExpressionParsing.value_expression(b, l + 1);
  }

  public static boolean expressionRequired(@NotNull PsiBuilder b, int l) {
    if (expression(b, l)) return true;
    b.error("<expression> expected");
    return false;
  }

  /**
   * Tokens up to the end of the statement (or the closing parenthesis of the enclosing one),
   * parentheses kept balanced: the parts of a statement the grammar does not model.
   */
  public static void skipToStatementEnd(@NotNull PsiBuilder b) {
    TokenSet separators = parser(b).getLanguage().getStatementSeparators();
    int depth = 0;
    while (!b.eof()) {
      IElementType type = b.getTokenType();
      // Stops before a separator or a ')' at depth 0 and leaves it unconsumed for the enclosing
      // statement or parenthesis. Depth never goes below 0, because a ')' at depth 0 ends the
      // loop.
      if (depth == 0 && (separators.contains(type) || type == SqlTokens.SQL_RIGHT_PAREN)) break;
      if (type == SqlTokens.SQL_LEFT_PAREN) depth++;
      else if (type == SqlTokens.SQL_RIGHT_PAREN) depth--;
      b.advanceLexer();
    }
  }

  /**
   * Tokens in balanced parentheses (the current token being the opening one).
   */
  public static boolean skipParenthesized(@NotNull PsiBuilder b) {
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    // The opening '(' itself raises depth to 1, and the loop stops just after its matching ')':
    // "(a (b) c) d" stops before d. At the end of the file with parentheses still open, it stops
    // there and still returns true.
    int depth = 0;
    while (!b.eof()) {
      IElementType type = b.getTokenType();
      if (type == SqlTokens.SQL_LEFT_PAREN) depth++;
      else if (type == SqlTokens.SQL_RIGHT_PAREN) depth--;
      b.advanceLexer();
      if (depth == 0) break;
    }
    return true;
  }

  /**
   * A node of the type around what the parser reads (nothing made when it reads nothing).
   */
  public static boolean node(@NotNull PsiBuilder b, int l, @NotNull IElementType type, @NotNull Parser parser) {
    // Rolling back on failure also drops the tokens and errors the parser produced, so a failed
    // try leaves nothing behind.
    PsiBuilder.Marker m = b.mark();
    if (!parser.parse(b, l + 1)) {
      m.rollbackTo();
      return false;
    }
    m.done(type);
    return true;
  }

  /**
   * Items the parser reads, separated by commas (at least one).
   */
  public static boolean commaList(@NotNull PsiBuilder b, int l, @NotNull Parser item) {
    // The comma is consumed before the item is tried. A missing item after it is reported and ends
    // the list, which still counts as read.
    if (!item.parse(b, l + 1)) return false;
    while (at(b, SqlTokens.SQL_COMMA)) {
      b.advanceLexer();
      if (!item.parse(b, l + 1)) {
        b.error("<item> expected");
        break;
      }
    }
    return true;
  }
}
