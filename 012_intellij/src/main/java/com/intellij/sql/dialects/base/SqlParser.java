package com.intellij.sql.dialects.base;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.common.SqlDdlParsing;
import com.intellij.sql.dialects.common.SqlDmlParsing;
import com.intellij.sql.dialects.common.SqlExpressionParsing;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.parser.GeneratedParserUtilBase.TRUE_CONDITION;
import static com.intellij.lang.parser.GeneratedParserUtilBase._COLLAPSE_;
import static com.intellij.lang.parser.GeneratedParserUtilBase._NONE_;
import static com.intellij.lang.parser.GeneratedParserUtilBase.enter_section_;
import static com.intellij.lang.parser.GeneratedParserUtilBase.exit_section_;

/**
 * The parser of an SQL dialect: a script is statements (the dialect's generated rules) between
 * separators; names, references, function calls, parameters and strings are parsed here, the same
 * way for every dialect, with hooks a dialect overrides.
 */
public abstract class SqlParser implements PsiParser, LightPsiParser, com.intellij.sql.psi.SqlElementTypes {
  private static final TokenSet STRINGS = TokenSet.create(SqlTokens.SQL_STRING_TOKEN, SqlTokens.SQL_BYTES_TOKEN, SqlTokens.SQL_BIT_STRING_TOKEN);
  private final SqlLanguageDialectEx myDialect;
  private boolean mySeparatorParsed;
  /** Inside the batch loop: its test of a token that does not end the batch (else null). */
  private GeneratedParserUtilBase.Parser myNotBatchSeparator;

  protected SqlParser(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  public @NotNull SqlLanguageDialectEx getLanguage() {
    return myDialect;
  }

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    parseLight(root, builder);
    return builder.getTreeBuilt();
  }

  @Override
  public void parseLight(IElementType root, PsiBuilder builder) {
    PsiBuilder b = adaptBuilder(root, builder);
    PsiBuilder.Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    IElementType fragment = SqlPsiElementFactory.getParsedFragment();
    if (fragment != null && root instanceof IFileElementType) {
      // Text made into an element of a kind: the element, then whatever is left as an error.
      parseSpecificRoots(fragment, b, 1);
      if (!b.eof()) {
        PsiBuilder.Marker rest = b.mark();
        while (!b.eof()) b.advanceLexer();
        rest.error("Unexpected text");
      }
    }
    else if (!parseSpecificRoots(root, b, 1)) {
      parseScript(b);
    }
    exit_section_(b, 0, m, root, true, true, TRUE_CONDITION);
  }

  /**
   * The builder the generated rules work on (it knows this parser and the dialect's type sets).
   */
  public @NotNull PsiBuilder adaptBuilder(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    return SqlGeneratedParserUtil.adapt_builder_(root, builder, this, getExtendsTokenSets());
  }

  protected TokenSet[] getExtendsTokenSets() {
    return SqlGeneratedParser.EXTENDS_SETS_;
  }

  /**
   * Parses text that is a fragment of the root's kind (a data type, an expression, a reference, a
   * query) rather than a script; false for a root that is no fragment.
   */
  protected boolean parseSpecificRoots(IElementType root, PsiBuilder builder, int level) {
    if (root == SqlCompositeElementTypes.SQL_TYPE_ELEMENT) return parseDataType(builder, level, false);
    if (root == SqlCompositeElementTypes.SQL_EXPRESSION) return parseValueExpression(builder, level, false, true);
    if (root == SqlCompositeElementTypes.SQL_QUERY_EXPRESSION) return parseQueryExpression(builder, level);
    if (root == SqlCompositeElementTypes.SQL_IDENTIFIER) return parseIdentifier(builder, false);
    if (root instanceof SqlReferenceElementType) return parseReferenceExpression(builder, (SqlReferenceElementType)root);
    return false;
  }

  protected void parseScript(PsiBuilder builder) {
    parseScriptDefault(builder);
  }

  /**
   * Statements, each ended by a separator (or not, where the dialect needs none), until the end.
   */
  protected void parseScriptDefault(PsiBuilder builder) {
    while (!builder.eof()) {
      if (isStatementSeparator(builder.getTokenType())) {
        builder.advanceLexer();
        continue;
      }
      int start = builder.rawTokenIndex();
      parseStatementRecovering(builder, 1, null);
      if (builder.rawTokenIndex() == start && !builder.eof()) {
        // Nothing was read (a dialect that needs no separators said one was there): the token is an error.
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("statement expected");
      }
    }
  }

  /**
   * Statements separated as above, until the separator parser matches (or the end), as one node of
   * the type: a batch of a script split by GO.
   */
  protected boolean parseBatchBlock(PsiBuilder builder, @NotNull IElementType type,
                                    @NotNull GeneratedParserUtilBase.Parser separator, @NotNull GeneratedParserUtilBase.Parser notSeparator) {
    PsiBuilder.Marker m = builder.mark();
    boolean any = false;
    myNotBatchSeparator = notSeparator;
    while (!builder.eof() && notSeparator.parse(builder, 1)) {
      any = true;
      if (isStatementSeparator(builder.getTokenType())) {
        builder.advanceLexer();
        continue;
      }
      int start = builder.rawTokenIndex();
      parseStatementRecovering(builder, 1, notSeparator);
      if (builder.rawTokenIndex() == start && !builder.eof() && notSeparator.parse(builder, 1)) {
        // Nothing was read (a dialect that needs no separators said one was there): the token is an error.
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("statement expected");
      }
    }
    if (any) m.done(type); else m.drop();
    boolean separated = separator.parse(builder, 1);
    return any || separated;
  }

  /**
   * Whether the current token is the batch separator (GO) on a line of its own: it ends the batch, so it is no name.
   */
  public boolean atBatchSeparator(PsiBuilder builder) {
    return myNotBatchSeparator != null && SqlParserUtil.endsWithNewLine(builder) && !myNotBatchSeparator.parse(builder, 1);
  }

  private boolean isStatementSeparator(@Nullable IElementType type) {
    return myDialect.getStatementSeparators().contains(type);
  }

  /**
   * One statement; text that is no statement, up to the next separator (or a token that starts a
   * statement on a new line), is one error.
   */
  private void parseStatementRecovering(PsiBuilder builder, int level, @Nullable GeneratedParserUtilBase.Parser inBatch) {
    mySeparatorParsed = false;
    int start = builder.rawTokenIndex();
    boolean parsed = parseSqlStatement(builder, level);
    if (!builder.eof() && !isStatementSeparator(builder.getTokenType()) && !(mySeparatorParsed || allowNoStatementSeparator() && parsed)) {
      PsiBuilder.Marker error = builder.mark();
      boolean first = true;
      while (!builder.eof() && !isStatementSeparator(builder.getTokenType()) && (inBatch == null || inBatch.parse(builder, level))) {
        if (!first && builder.rawTokenIndex() > start && SqlParserUtil.endsWithNewLine(builder) && startsStatement(builder)) break;
        builder.advanceLexer();
        first = false;
      }
      error.error(parsed ? "';' expected" : "statement expected, got '" + builder.getOriginalText().subSequence(error.getStartOffset(), builder.getCurrentOffset()) + "'");
    }
  }

  /**
   * Whether the current token starts a statement (a keyword such as SELECT or CREATE).
   */
  protected boolean startsStatement(PsiBuilder builder) {
    return SqlGeneratedParser.STATEMENT_START.contains(builder.getTokenType());
  }

  /**
   * Tells the parser the statement just parsed needs no separator after it.
   */
  public void statementSeparatorParsed(PsiBuilder builder) {
    mySeparatorParsed = true;
  }

  /**
   * Whether statements of the dialect may follow each other without a separator.
   */
  protected boolean allowNoStatementSeparator() {
    return false;
  }

  public abstract boolean parseSqlStatement(PsiBuilder builder, int level);

  public boolean parseQueryExpression(PsiBuilder builder, int level) {
    return SqlDmlParsing.top_query_expression(builder, level);
  }

  /**
   * A value expression; when it is missing, an error unless optional.
   */
  public boolean parseValueExpression(PsiBuilder builder, int level, boolean optional, boolean allowBoolean) {
    boolean result = SqlExpressionParsing.value_expression(builder, level);
    if (!result && !optional) builder.error("<expression> expected");
    return result;
  }

  /**
   * An expression whose value is computed alone (a default value, a check): its names are plain
   * references.
   */
  public boolean parseEvaluableExpression(PsiBuilder builder, int level) {
    return SqlGeneratedParserUtil.parseAndRemapToGenericReference(builder, level, SqlExpressionParsing::value_expression);
  }

  public boolean parseDataType(PsiBuilder builder, int level, boolean ext) {
    return SqlDdlParsing.type_element(builder, level);
  }

  /**
   * The content of parentheses in an expression: a query or values.
   */
  public boolean parseParenContentQorV(PsiBuilder builder, int level) {
    return SqlExpressionParsing.parenthesized_expression(builder, level);
  }

  /**
   * The content of parentheses in a from clause: a query or joined tables.
   */
  public boolean parseParenContentQorJ(PsiBuilder builder, int level) {
    return SqlDmlParsing.table_primary(builder, level);
  }

  // names

  /**
   * Whether a string literal may stand where a name of the type is expected.
   */
  public boolean allowStringsAsIdentifiers(@Nullable SqlReferenceElementType refType) {
    return false;
  }

  /**
   * Whether adjacent string literals make one string.
   */
  protected boolean allowNoopStringConcatenation(PsiBuilder builder, boolean first) {
    return true;
  }

  public boolean consumeIdentifier(PsiBuilder builder) {
    return consumeIdentifier(builder, false, false);
  }

  /**
   * Consumes a name: a plain or quoted name, a keyword the dialect does not reserve (any keyword
   * when keywords are allowed), a string when strings are allowed.
   */
  public boolean consumeIdentifier(PsiBuilder builder, boolean allowKeywords, boolean allowStrings) {
    IElementType type = builder.getTokenType();
    if (type == SqlTokens.SQL_IDENT || type == SqlTokens.SQL_IDENT_DELIMITED ||
        type instanceof SqlKeywordTokenType && (allowKeywords || !myDialect.isReservedKeyword(type)) ||
        allowStrings && type == SqlTokens.SQL_STRING_TOKEN) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  /**
   * A name as an identifier node; when it is missing, an error unless optional.
   */
  public boolean parseIdentifier(PsiBuilder builder, boolean optional) {
    PsiBuilder.Marker m = builder.mark();
    if (consumeIdentifier(builder, false, false)) {
      m.done(SqlCompositeElementTypes.SQL_IDENTIFIER);
      return true;
    }
    m.drop();
    GeneratedParserUtilBase.addVariant(builder, "<identifier>");
    if (!optional) GeneratedParserUtilBase.report_error_(builder, false);
    return false;
  }

  /**
   * A reference of the type: a name, qualified by names and dots; each qualifier is a generic
   * reference inside the next one.
   */
  public boolean parseReferenceExpression(PsiBuilder builder, SqlReferenceElementType type) {
    return parseTypedReference(builder, type);
  }

  protected boolean parseTypedReference(PsiBuilder builder, SqlReferenceElementType refType) {
    return parseReferenceExpressionInner(builder, true, false, refType);
  }

  /**
   * The reference; when force is set a reference node is made even without a name after the last
   * dot (the text being typed).
   */
  public boolean parseReferenceExpressionInner(PsiBuilder builder, boolean optional, boolean force, SqlReferenceElementType refType) {
    PsiBuilder.Marker ref = builder.mark();
    boolean allowStrings = allowStringsAsIdentifiers(refType);
    if (!parseIdentifierNode(builder, allowStrings)) {
      ref.drop();
      GeneratedParserUtilBase.addVariant(builder, "<" + refType.getTargetKind().code() + " name>");
      if (!optional) GeneratedParserUtilBase.report_error_(builder, false);
      return false;
    }
    while (builder.getTokenType() == SqlTokens.SQL_PERIOD && isNameAfterPeriod(builder, allowStrings)) {
      ref.done(SqlCompositeElementTypes.SQL_REFERENCE);
      ref = ref.precede();
      builder.advanceLexer();
      if (builder.getTokenType() == SqlTokens.SQL_ASTERISK) {
        builder.advanceLexer();
        break;
      }
      if (!parseIdentifierNode(builder, allowStrings)) {
        builder.error("<identifier> expected");
        break;
      }
    }
    ref.done(refType);
    return true;
  }

  private boolean isNameAfterPeriod(PsiBuilder builder, boolean allowStrings) {
    IElementType next = builder.lookAhead(1);
    return next == SqlTokens.SQL_IDENT || next == SqlTokens.SQL_IDENT_DELIMITED || next instanceof SqlKeywordTokenType ||
           next == SqlTokens.SQL_ASTERISK || allowStrings && next == SqlTokens.SQL_STRING_TOKEN || next == null;
  }

  private boolean parseIdentifierNode(PsiBuilder builder, boolean allowStrings) {
    PsiBuilder.Marker id = builder.mark();
    if (consumeIdentifier(builder, builder.rawLookup(-1) == SqlTokens.SQL_PERIOD, allowStrings)) {
      id.done(SqlCompositeElementTypes.SQL_IDENTIFIER);
      return true;
    }
    id.drop();
    return false;
  }

  // literals

  /**
   * A string literal: one string token, or several adjacent ones where the dialect concatenates
   * them; a custom-quoted string too.
   */
  public boolean parseStringLiteral(PsiBuilder builder) {
    PsiBuilder.Marker m = builder.mark();
    IElementType type = parseStringLiteralInner(builder);
    if (type == null) {
      m.drop();
      return false;
    }
    m.done(type);
    return true;
  }

  /**
   * The tokens of a string literal without its node: the type of the node they make, or null when
   * no string starts here.
   */
  protected @Nullable IElementType parseStringLiteralInner(PsiBuilder builder) {
    if (builder.getTokenType() == SqlTokens.SQL_CUSTOM_LQUOTE) {
      builder.advanceLexer();
      GeneratedParserUtilBase.consumeToken(builder, SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN);
      if (!GeneratedParserUtilBase.consumeToken(builder, SqlTokens.SQL_CUSTOM_RQUOTE)) builder.error("unclosed quotation");
      return SqlCompositeElementTypes.SQL_STRING_LITERAL;
    }
    if (!STRINGS.contains(builder.getTokenType())) return null;
    builder.advanceLexer();
    boolean first = true;
    while (STRINGS.contains(builder.getTokenType()) && allowNoopStringConcatenation(builder, first)) {
      builder.advanceLexer();
      first = false;
    }
    return SqlCompositeElementTypes.SQL_STRING_LITERAL;
  }

  /**
   * The tokens of a string literal or of a parameter, without a node; false when neither is here.
   */
  protected boolean parseStringLiteralOrParameter(PsiBuilder builder) {
    return parseStringLiteralInner(builder) != null || consumeCustomParameterReference(builder) != null;
  }

  // parameters

  /**
   * A parameter of a prepared query here (?, :name, $1), or null when there is none: the
   * reference type to make for it.
   */
  public @Nullable IElementType consumeCustomParameterReference(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type == SqlTokens.SQL_QUESTION_MARK || type == SqlTokens.SQL_PARAMETER_TOKEN) {
      builder.advanceLexer();
      return SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE;
    }
    if ((type == SqlTokens.SQL_COLON || type == SqlTokens.SQL_DOLLAR) && isAdjacentName(builder)) {
      builder.advanceLexer();
      builder.advanceLexer();
      return SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE;
    }
    return null;
  }

  /**
   * The reference type of the parameter or variable that starts at the current token (as
   * {@link #consumeCustomParameterReference} would make it), without moving; null when none does.
   */
  protected @Nullable IElementType getVariableType(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type == SqlTokens.SQL_QUESTION_MARK || type == SqlTokens.SQL_PARAMETER_TOKEN) return SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE;
    if ((type == SqlTokens.SQL_COLON || type == SqlTokens.SQL_DOLLAR) && isAdjacentName(builder)) return SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE;
    return null;
  }

  /**
   * Whether the token type is a name: a plain or quoted name, a keyword the dialect does not
   * reserve (any keyword when keywords are allowed), a string when strings are allowed.
   */
  protected boolean isIdentifierToken(PsiBuilder builder, @Nullable IElementType type, boolean allowKeywords, boolean allowStrings) {
    return type == SqlTokens.SQL_IDENT || type == SqlTokens.SQL_IDENT_DELIMITED ||
           type instanceof SqlKeywordTokenType && (allowKeywords || !myDialect.isReservedKeyword(type)) ||
           allowStrings && type == SqlTokens.SQL_STRING_TOKEN;
  }

  private static boolean isAdjacentName(PsiBuilder builder) {
    IElementType next = builder.rawLookup(1);
    return next == SqlTokens.SQL_IDENT || next == SqlTokens.SQL_INTEGER_TOKEN || next instanceof SqlKeywordTokenType;
  }

  /**
   * The parameter at the current token as a node of the result type; false when there is none.
   */
  protected boolean parseParameterReferenceInner(PsiBuilder builder, IElementType resultType) {
    PsiBuilder.Marker m = builder.mark();
    IElementType type = consumeCustomParameterReference(builder);
    if (type == null) {
      m.drop();
      return false;
    }
    m.done(resultType != null ? resultType : type);
    return true;
  }

  /**
   * A parameter of a prepared query (or a bind variable where allowed) as a reference node.
   */
  protected boolean parseExternalParameterImpl(PsiBuilder builder, boolean standaloneRoot, boolean allowBindVars) {
    if (!allowBindVars && builder.getTokenType() == SqlTokens.SQL_COLON) return false;
    return parseParameterReferenceInner(builder, null);
  }

  /**
   * Whether the current token names a variable (a dialect's variables have a prefix).
   */
  protected boolean isVariableReference(PsiBuilder builder) {
    return false;
  }

  // functions

  /**
   * A call: the function's name, its arguments in parentheses and what may follow the call.
   */
  public boolean parseFunctionCall(PsiBuilder builder, int level) {
    PsiBuilder.Marker call = builder.mark();
    PsiBuilder.Marker ref = builder.mark();
    if (!parseReferenceExpressionInner(builder, true, false, SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE) ||
        builder.getTokenType() != SqlTokens.SQL_LEFT_PAREN) {
      ref.drop();
      call.rollbackTo();
      return false;
    }
    ref.drop();
    String name = builder.getOriginalText().subSequence(call.getStartOffset(), builder.getCurrentOffset()).toString().trim();
    int dot = name.lastIndexOf('.');
    String shortName = (dot < 0 ? name : name.substring(dot + 1)).toUpperCase(Locale.ENGLISH);
    builder.putUserData(SqlGeneratedParserUtil.EXPOSED_FUNCTION_REF, builder.getLatestDoneMarker());
    SqlFunctionDefinition definition = myDialect.getSupportedFunctions().get(shortName);
    parseFunctionParametersAndParens(builder, level, shortName, definition, false);
    call.done(SqlCompositeElementTypes.SQL_FUNCTION_CALL);
    parseFunctionCallTail(builder, level);
    return true;
  }

  /**
   * The parentheses and the arguments of a call of the function (its definition when it is a
   * built-in one).
   */
  public boolean parseFunctionParametersAndParens(PsiBuilder builder, int level, String functionNameString,
                                                  @Nullable SqlFunctionDefinition functionDef, boolean compileOnly) {
    PsiBuilder.Marker list = builder.mark();
    if (!GeneratedParserUtilBase.consumeToken(builder, SqlTokens.SQL_LEFT_PAREN)) {
      list.drop();
      return false;
    }
    parseFunctionParametersStart(builder, level, functionDef);
    if (builder.getTokenType() == SqlTokens.SQL_ASTERISK) {
      builder.advanceLexer();
    }
    else if (builder.getTokenType() != SqlTokens.SQL_RIGHT_PAREN) {
      boolean first = true;
      do {
        if (!parseFunctionArgument(builder, level, !first, first)) {
          if (!argumentListRecover(builder, level)) break;
        }
        first = false;
      }
      while (GeneratedParserUtilBase.consumeToken(builder, SqlTokens.SQL_COMMA));
    }
    parseFunctionParametersEnd(builder, level, functionDef);
    if (!GeneratedParserUtilBase.consumeToken(builder, SqlTokens.SQL_RIGHT_PAREN)) builder.error("')' expected");
    list.done(SqlCompositeElementTypes.SQL_EXPRESSION_LIST);
    SqlFunctionDefinition.Prototype[] prototypes = functionDef == null ? null : functionDef.getPrototypes();
    return parsePrototypeTail(builder, level, prototypes == null || prototypes.length == 0 ? null : prototypes[0], new FunctionParsingContext(functionNameString));
  }

  /**
   * What may begin the arguments (DISTINCT or ALL of an aggregate).
   */
  public boolean parseFunctionParametersStart(PsiBuilder builder, int level, @Nullable SqlFunctionDefinition definition) {
    return SqlParserUtil.consumeOptionalToken(builder, SqlTokens.SQL_DISTINCT) || SqlParserUtil.consumeOptionalToken(builder, SqlTokens.SQL_ALL);
  }

  /**
   * What may end the arguments (ORDER BY of an ordered aggregate).
   */
  public boolean parseFunctionParametersEnd(PsiBuilder builder, int level, @Nullable SqlFunctionDefinition definition) {
    if (builder.getTokenType() == SqlTokens.SQL_ORDER) SqlDmlParsing.order_by_clause(builder, level);
    return true;
  }

  /**
   * One argument: a value (a named one as name => value).
   */
  public boolean parseFunctionArgument(PsiBuilder builder, int level, boolean optional, boolean allowBoolean) {
    if (builder.lookAhead(1) == SqlTokens.ORA_OP_NAMED_PARAM_BINDING && consumeIdentifierAhead(builder)) {
      PsiBuilder.Marker named = builder.mark();
      PsiBuilder.Marker name = builder.mark();
      consumeIdentifier(builder, true, false);
      name.done(SqlCompositeElementTypes.SQL_IDENTIFIER);
      name.precede().done(SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE);
      builder.advanceLexer();
      parseValueExpression(builder, level + 1, false, true);
      named.done(SqlCompositeElementTypes.SQL_NAMED_PARAMETER_VALUE);
      return true;
    }
    return parseValueExpression(builder, level + 1, optional, allowBoolean);
  }

  private boolean consumeIdentifierAhead(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    return type == SqlTokens.SQL_IDENT || type == SqlTokens.SQL_IDENT_DELIMITED || type instanceof SqlKeywordTokenType;
  }

  /**
   * Skips a bad argument up to the next comma or the closing parenthesis; false at the end.
   */
  public boolean argumentListRecover(PsiBuilder builder, int level) {
    if (builder.eof() || builder.getTokenType() == SqlTokens.SQL_RIGHT_PAREN) return false;
    PsiBuilder.Marker error = builder.mark();
    int depth = 0;
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (depth == 0 && (type == SqlTokens.SQL_COMMA || type == SqlTokens.SQL_RIGHT_PAREN)) break;
      if (type == SqlTokens.SQL_LEFT_PAREN) depth++;
      if (type == SqlTokens.SQL_RIGHT_PAREN) depth--;
      builder.advanceLexer();
    }
    error.error("<expression> expected");
    return true;
  }

  /**
   * What follows the arguments of a call of a prototype (by the prototype's attributes).
   */
  protected boolean parsePrototypeTail(PsiBuilder builder, int level, @Nullable SqlFunctionDefinition.Prototype prototype, FunctionParsingContext context) {
    return true;
  }

  /**
   * What may follow a call: FILTER (WHERE ...), WITHIN GROUP (ORDER BY ...), OVER (...).
   */
  public boolean parseFunctionCallTail(PsiBuilder builder, int level) {
    SqlGeneratedParser.filter_clause(builder, level);
    SqlGeneratedParser.within_group_clause(builder, level);
    SqlGeneratedParser.analytic_clause(builder, level);
    return true;
  }

  /**
   * A call written without parentheses (CURRENT_DATE) or as an ODBC escape ({fn name(...)}).
   */
  public boolean parseJdbcFunctionCallExpression(PsiBuilder builder, int level) {
    return parseOdbcSequence(builder);
  }

  /**
   * An ODBC escape: {fn call}, {d 'date'}, {t 'time'}, {ts 'timestamp'}, {guid '...'}.
   */
  public boolean parseOdbcSequence(PsiBuilder builder) {
    if (builder.getTokenType() != SqlTokens.SQL_LEFT_BRACE) return false;
    String kind = tokenTextAhead(builder);
    IElementType type = getOdbcTokenType(kind);
    if (type == null) return false;
    PsiBuilder.Marker m = builder.mark();
    builder.advanceLexer();
    builder.advanceLexer();
    if (!parseValueExpression(builder, 1, false, true)) {
      m.rollbackTo();
      return false;
    }
    if (!GeneratedParserUtilBase.consumeToken(builder, SqlTokens.SQL_RIGHT_BRACE)) builder.error("'}' expected");
    m.done(type);
    return true;
  }

  private static @Nullable String tokenTextAhead(PsiBuilder builder) {
    PsiBuilder.Marker m = builder.mark();
    builder.advanceLexer();
    String text = builder.getTokenText();
    m.rollbackTo();
    return text;
  }

  /**
   * The node type of an ODBC escape of the kind (fn, d, t, ts), or null for no such escape.
   */
  protected @Nullable IElementType getOdbcTokenType(@Nullable String kind) {
    if (kind == null) return null;
    switch (kind.toLowerCase(Locale.ENGLISH)) {
      case "fn":
        return SqlCompositeElementTypes.SQL_FUNCTION_CALL;
      case "d":
        return SqlCompositeElementTypes.SQL_DATE_LITERAL;
      case "t":
        return SqlCompositeElementTypes.SQL_TIME_LITERAL;
      case "ts":
        return SqlCompositeElementTypes.SQL_TIMESTAMP_LITERAL;
      default:
        return null;
    }
  }

  /**
   * MySQL's character set introducer (_utf8'text'); false where there is none.
   */
  public boolean consumeUnderscoreAndCharSpec(PsiBuilder builder) {
    String text = builder.getTokenText();
    if (builder.getTokenType() != SqlTokens.SQL_IDENT || text == null || !text.startsWith("_") || !STRINGS.contains(builder.lookAhead(1))) return false;
    builder.advanceLexer();
    return true;
  }

  // operators

  /**
   * A user-defined operator (a PostgreSQL operator of symbols) as a reference of the type when the
   * type is given.
   */
  public boolean parseCustomOperator(PsiBuilder builder, @Nullable IElementType refType, boolean allowQuestion) {
    IElementType type = builder.getTokenType();
    if (type != SqlTokens.PG_OP_CUSTOM && !(allowQuestion && type == SqlTokens.SQL_QUESTION_MARK)) return false;
    PsiBuilder.Marker m = refType == null ? null : builder.mark();
    builder.advanceLexer();
    if (m != null) m.done(refType);
    return true;
  }

  /**
   * Takes a question mark glued to the operator before it as part of that operator (PostgreSQL's
   * ?| and ?&amp;); always true.
   */
  public boolean mergeOperatorWithQuestionMark(PsiBuilder builder) {
    return true;
  }

  // lazily parsed code

  /**
   * The type of the node that holds a lazily parsed routine body, or null when bodies are parsed at
   * once.
   */
  public @Nullable IElementType getLazyCodeBlockType() {
    return null;
  }

  /**
   * The type of the node around a lazily parsed body, or null.
   */
  public @Nullable IElementType getLazyCodeBlockParentType() {
    return null;
  }

  /**
   * What the parsing of a call's arguments knows of the call.
   */
  public static class FunctionParsingContext {
    public final String functionName;

    public FunctionParsingContext(@Nullable String functionName) {
      this.functionName = functionName;
    }
  }
}
