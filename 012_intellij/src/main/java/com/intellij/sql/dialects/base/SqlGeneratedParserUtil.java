package com.intellij.sql.dialects.base;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTokens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The helpers the generated SQL parsers call: the rules written by hand (names, references,
 * function calls, strings, lazily parsed bodies) go to the parser of the dialect (SqlParser).
 */
public class SqlGeneratedParserUtil extends GeneratedParserUtilBase {
  private static final Key<SqlParser> PARSER_KEY = Key.create("SqlGeneratedParserUtil.parser");
  static final Key<LighterASTNode> EXPOSED_FUNCTION_REF = Key.create("SqlGeneratedParserUtil.functionRef");
  private static final TokenSet QUERY_START = TokenSet.create(SqlTokens.SQL_SELECT, SqlTokens.SQL_WITH, SqlTokens.SQL_VALUES, SqlTokens.SQL_TABLE);
  private static final TokenSet QUERY_CONTINUATION = TokenSet.create(SqlTokens.SQL_UNION, SqlTokens.SQL_EXCEPT, SqlTokens.SQL_INTERSECT,
                                                                     SqlTokens.SQL_ORDER, SqlTokens.SQL_LIMIT, SqlTokens.SQL_OFFSET, SqlTokens.SQL_FETCH);

  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    PsiBuilder result = GeneratedParserUtilBase.adapt_builder_(root, builder, parser, extendsSets);
    // Only an SqlParser is stored; with any other parser, getParser throws on this builder.
    if (parser instanceof SqlParser) result.putUserData(PARSER_KEY, (SqlParser)parser);
    return result;
  }

  /**
   * The dialect's parser the builder is parsed by.
   */
  public static @NotNull SqlParser getParser(@NotNull PsiBuilder builder) {
    SqlParser parser = builder.getUserData(PARSER_KEY);
    // Every hand-written rule below needs a builder adapted by an SqlParser.
    if (parser == null) throw new IllegalStateException("The builder is not adapted by an SQL parser");
    return parser;
  }

  public static TokenSet create_token_set_(IElementType... tokenTypes) {
    return TokenSet.create(tokenTypes);
  }

  /** An identifier (a name, a quoted name or a keyword the dialect lets name things). */
  public static boolean parseIdentifier(PsiBuilder builder, int level) {
    return getParser(builder).parseIdentifier(builder, false);
  }

  /** A (qualified) reference of the type. */
  public static boolean parseReference(PsiBuilder builder, int level, SqlReferenceElementType type) {
    return getParser(builder).parseReferenceExpression(builder, type);
  }

  /** A call of a function: its name, the arguments in parentheses and what may follow (filter, over). */
  public static boolean parseFunctionCall(PsiBuilder builder, int level) {
    return getParser(builder).parseFunctionCall(builder, level);
  }

  /** A data type. */
  public static boolean parseDataType(PsiBuilder builder, int level) {
    return getParser(builder).parseDataType(builder, level, false);
  }

  /** A parameter of a prepared query (?, :name, $1, @name as the dialect has them). */
  public static boolean parseParameterReference(PsiBuilder builder, int level) {
    return getParser(builder).parseExternalParameterImpl(builder, false, true);
  }

  /** Whether the token may start a parameter of a prepared query. */
  public static boolean isExternalParameterFirst(@Nullable IElementType type) {
    return type == SqlTokens.SQL_QUESTION_MARK || type == SqlTokens.SQL_COLON || type == SqlTokens.SQL_DOLLAR ||
           type == SqlTokens.SQL_PARAMETER_TOKEN;
  }

  /** A string literal (adjacent strings make one where the dialect concatenates them). */
  public static boolean parseString(PsiBuilder builder, int level) {
    return getParser(builder).parseStringLiteral(builder);
  }

  /**
   * A custom-quoted body kept as one node of the lazily parsed type (its text is parsed when asked
   * for); false when no custom quote starts here.
   */
  public static boolean parseLazyBody(PsiBuilder builder, int level, @NotNull IElementType lazyType) {
    // Returns false without moving when no custom quote is here.
    if (builder.getTokenType() != SqlTokens.SQL_CUSTOM_LQUOTE) return false;
    PsiBuilder.Marker literal = builder.mark();
    builder.advanceLexer();
    // An empty custom-quoted string has no body token and so gets no lazy node, only the literal.
    if (builder.getTokenType() == SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN) {
      PsiBuilder.Marker body = builder.mark();
      builder.advanceLexer();
      // collapse turns the body token into one leaf of the lazy type, so its text is not parsed
      // here.
      body.collapse(lazyType);
    }
    // The result is ignored: a missing closing quote still ends the literal, and true is returned.
    consumeToken(builder, SqlTokens.SQL_CUSTOM_RQUOTE);
    literal.done(SqlCompositeElementTypes.SQL_STRING_LITERAL);
    return true;
  }

  /** True when no white space or comment stands before the current token. */
  public static boolean withoutSpace(PsiBuilder builder, int level) {
    // rawLookup sees white space and comments too; at the start of input the lookup is null, so
    // this gives false.
    IElementType previous = builder.rawLookup(-1);
    return previous != null && !builder.isWhitespaceOrComment(previous);
  }

  /**
   * Gives the statement being parsed (the innermost open section of a statement type) the type;
   * always true.
   */
  public static boolean remapStatementType(PsiBuilder builder, int level, @NotNull IElementType type) {
    ErrorState state = ErrorState.get(builder);
    Frame found = null;
    for (Frame frame : state.frames) {
      // The type's string is matched by its "_STATEMENT" suffix. The last matching frame in
      // iteration order is the one changed.
      if (frame.elementType != null && String.valueOf(frame.elementType).endsWith("_STATEMENT")) found = frame;
    }
    // With no statement frame nothing changes, but the result is still true.
    if (found != null) found.elementType = type;
    return true;
  }

  /**
   * Parses with the parser and gives the reference it made (the node it ends with) the generic
   * reference type.
   */
  public static boolean parseAndRemapToGenericReference(PsiBuilder builder, int level, @NotNull Parser parser) {
    boolean result = parser.parse(builder, level);
    LighterASTNode last = result ? builder.getLatestDoneMarker() : null;
    // The end-offset check makes sure the reference is the node that ends where parsing stopped,
    // not a reference marker done earlier inside.
    if (last != null && last.getTokenType() instanceof SqlReferenceElementType && last.getEndOffset() == builder.getCurrentOffset()) {
      ((PsiBuilderImpl.ProductionMarker)last).remapTokenType(SqlCompositeElementTypes.SQL_REFERENCE);
    }
    return result;
  }

  /**
   * Parses the items while eatMore holds: a script's statements or batches. An item that parses
   * nothing is an error and its token is skipped.
   */
  public static boolean parseAsTree(PsiBuilder builder, int level, @NotNull IElementType chunkType, boolean checkBraces,
                                    @NotNull Parser parser, @NotNull Parser eatMore) {
    while (!builder.eof() && eatMore.parse(builder, level)) {
      int position = current_position_(builder);
      // The item parser's result is not used; only whether the position moved counts.
      parser.parse(builder, level + 1);
      // An item that read nothing gets its next token skipped as an error, so the loop always
      // moves forward and cannot spin on the same token.
      if (position == current_position_(builder)) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("unexpected '" + builder.getOriginalText().subSequence(error.getStartOffset(), builder.getCurrentOffset()) + "'");
      }
    }
    // Always true, even when errors were recorded.
    return true;
  }

  /**
   * The reference of the function call parsed last, or null.
   */
  public static @Nullable LighterASTNode getExposedFunctionRef(@NotNull PsiBuilder builder) {
    return builder.getUserData(EXPOSED_FUNCTION_REF);
  }

  /**
   * Content in parentheses that may be a query or an X (values, a join): a parenthesized X followed
   * by a set operator or ORDER BY is the start of a query (the query parser reads it again); else
   * it continues as an X (xTail from it). Content that starts a query is a query (and its tail);
   * any other is an X.
   */
  public static boolean dispatchQandXconflict(PsiBuilder builder, int level,
                                              @NotNull Parser parenthesizedX, @NotNull Parser query, @NotNull Parser queryTail,
                                              @NotNull Parser x, @NotNull Parser xTail) {
    if (builder.getTokenType() == SqlTokens.SQL_LEFT_PAREN) {
      PsiBuilder.Marker m = builder.mark();
      if (parenthesizedX.parse(builder, level)) {
        // "(VALUES (1)) UNION SELECT 2": the parenthesized X parses, but UNION follows, so it is
        // rolled back and read again as a query.
        if (!QUERY_CONTINUATION.contains(builder.getTokenType())) {
          m.drop();
          xTail.parse(builder, level);
          return true;
        }
      }
      // This is also reached when the parenthesized X fails. Both retries start again at the left
      // parenthesis.
      m.rollbackTo();
      if (query.parse(builder, level)) {
        queryTail.parse(builder, level);
        return true;
      }
      return x.parse(builder, level);
    }
    if (QUERY_START.contains(builder.getTokenType())) {
      // After a query keyword, a failed query is a failure; X is not tried.
      if (!query.parse(builder, level)) return false;
      queryTail.parse(builder, level);
      return true;
    }
    return x.parse(builder, level);
  }

  /** Whether the token is a keyword. */
  public static boolean isKeyword(@Nullable IElementType type) {
    return type instanceof SqlKeywordTokenType;
  }
}
