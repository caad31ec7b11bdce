/*
 * Parses the Vertica SQL dialect on top of the shared SqlParser by overriding its hooks and
 * delegating to the generated VertGeneratedParser, VertExpressionParsing, VertDmlParsing and
 * VertDdlParsing rules. Each statement goes through parseSqlStatement, which sends a psql
 * backslash meta-command, a raw COPY input block or an ordinary statement to its own routine.
 * Function calls get Vertica extras: WITHIN GROUP and analytic clauses, trailing ORDER BY and
 * USING PARAMETERS clauses, and DISTINCT or ALL before the arguments. The field myPsqlSameLine
 * carries state from one meta-command to the next statement, so a second backslash command on the
 * same line is still recognised.
 */
package com.intellij.sql.dialects.vertica;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.postgres.PostgresElementTypes;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nullable;

public class VerticaParser extends SqlParser {

  /**
   * Set when the body of the last meta-command stopped at a backslash rather than at a line end,
   * and reset at the start of each meta-command; while true, parseSqlStatement takes the next
   * backslash as a new meta-command even without a preceding line break.
   */
  private boolean myPsqlSameLine;

  public VerticaParser() {
    super(VerticaDialect.INSTANCE);
  }

  /**
   * For the function-signature root this reports success whether or not function_with_prototype
   * matched, so the base class never parses that root; every other root goes to the base class.
   */
  @Override
  protected boolean parseSpecificRoots(IElementType root, PsiBuilder builder, int level) {
    if (root == SqlCompositeElementTypes.SQL_FUNCTION_SIGNATURE) {
      VertDdlParsing.function_with_prototype(builder, level);
      return true;
    }
    return super.parseSpecificRoots(root, builder, level);
  }

  @Override
  public boolean parseValueExpression(PsiBuilder builder, int level, boolean optional, boolean allowBoolean) {
    boolean varExpression = VertExpressionParsing.value_expression(builder, level);
    // The error is added only when an expression is required; the match result is returned either
    // way.
    if (!varExpression && !optional) builder.error("<expression> expected");
    return varExpression;
  }

  @Override
  public boolean parseEvaluableExpression(PsiBuilder builder, int level) {
    // The expression comes from evaluable_expression, and parseAndRemapToGenericReference
    // post-processes the reference it produced.
    return SqlGeneratedParserUtil.parseAndRemapToGenericReference(builder, level, VertExpressionParsing::evaluable_expression);
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder builder, int level) {
    // A backslash starts a meta-command only right after a same-line meta-command or when the
    // line-break check passes; otherwise it falls through to the generated statement grammar.
    if (SqlParserUtil.nextTokenIs(builder, PG_PSQL_BACKSLASH) && (myPsqlSameLine || SqlParserUtil.endsWithNewLine(builder)) ) {
      return parsePsqlMetaCommand(builder, level);
    }
    if (SqlParserUtil.nextTokenIs(builder, SqlTokens.SQL_RAW_INPUT)) {
      return parseCopyCommandInput(builder, level);
    }
    return VertGeneratedParser.statement(builder, level);
  }

  /**
   * Builds PG_PSQL_META_COMMAND wrapping one SQL_INJECTABLE_RAW_INPUT token, then consumes an
   * optional terminator and a separator.
   */
  private boolean parseCopyCommandInput(PsiBuilder builder, int level) {
    if (!SqlParserUtil.nextTokenIs(builder, SqlTokens.SQL_RAW_INPUT)) return false;

    PsiBuilder.Marker m = builder.mark();
    PsiBuilder.Marker m2 = builder.mark();
    builder.advanceLexer();
    // The inner marker must be closed before the outer one because it was opened after it, as
    // PsiBuilder requires for nested markers.
    m2.done(SqlCompositeElementTypes.SQL_INJECTABLE_RAW_INPUT);
    m.done(PostgresElementTypes.Misc.PG_PSQL_META_COMMAND);

    // The boolean result is ignored, so input without a terminator still yields a complete node.
    SqlParserUtil.consumeToken(builder, SqlCommonTokens.PG_COPY_TERMINATOR);
    statementSeparatorParsed(builder);
    return true;
  }

  private boolean parsePsqlMetaCommand(PsiBuilder builder, int level) {
    if (!SqlParserUtil.nextTokenIs(builder, PG_PSQL_BACKSLASH)) return false;
    myPsqlSameLine = false;

    PsiBuilder.Marker m = builder.mark();
    builder.advanceLexer();
    // A second backslash directly after the first, with no whitespace between them, makes a
    // two-token command with no body.
    if (builder.rawLookup(0) == PG_PSQL_BACKSLASH) {
      builder.advanceLexer();
    }
    else {
      // the command runs until the end of line or the next backslash on the same line
      SqlGeneratedParserUtil.parseAsTree(builder, level, SqlCompositeElementTypes.SQL_GENERIC_ELEMENT, true,
                                         GeneratedParserUtilBase.TOKEN_ADVANCER, new GeneratedParserUtilBase.Parser() {
        @Override
        public boolean parse(PsiBuilder builder, int level) {
          // Returns true to keep consuming tokens; the assignment runs first, so a backslash both
          // ends the body and sets myPsqlSameLine for the next call, while a line end ends it with
          // the flag left false.
          return !(myPsqlSameLine = SqlParserUtil.nextTokenIs(builder, SqlCommonTokens.PG_PSQL_BACKSLASH)) &&
                 !SqlParserUtil.endsWithNewLine(builder);
        }
      });
    }

    m.done(PostgresElementTypes.Misc.PG_PSQL_META_COMMAND);
    statementSeparatorParsed(builder);
    return true;
  }

  @Override
  protected TokenSet[] getExtendsTokenSets() {
    return VertGeneratedParser.EXTENDS_SETS_;
  }

  @Override
  public boolean parseQueryExpression(PsiBuilder builder, int level) {
    return VertDmlParsing.top_query_expression(builder, level);
  }

  @Override
  public boolean parseDataType(PsiBuilder builder, int level, boolean extended) {
    return VertDdlParsing.type_element(builder, level);
  }

  @Override
  public IElementType consumeCustomParameterReference(PsiBuilder builder) {
    IElementType e;
    // A custom left quote is read as a string literal; any other token goes to the base
    // implementation.
    if (SqlParserUtil.nextTokenIs(builder, SQL_CUSTOM_LQUOTE)) {
      e = parseStringLiteralInner(builder);
    }
    else {
      e = super.consumeCustomParameterReference(builder);
    }
    return e;
  }

  @Override
  public boolean parseParenContentQorV(PsiBuilder builder, int level) {
    // Supplies the candidate parsers for a parenthesised values list against a query; the last
    // lambda accepts a first expression, a separator and then the rest of a row list.
    return SqlGeneratedParserUtil.dispatchQandXconflict(builder, level,
                          VertExpressionParsing::parenthesized_values_expr,
                          VertDmlParsing::top_query_expression,
                          VerticaParser::parseTopQueryExpressionTail,
                          VertExpressionParsing::row_element_list,
                          (b, l) -> VertExpressionParsing.root_expr_0(b, l, -1) &&
                                    VertExpressionParsing.row_element_list_separator(b, l) &&
                                    VertExpressionParsing.row_element_list(b, l));
  }

  @Override
  public boolean parseParenContentQorJ(PsiBuilder builder, int level) {
    // Same dispatch as parseParenContentQorV, but choosing between a parenthesised join expression
    // and a query.
    return SqlGeneratedParserUtil.dispatchQandXconflict(builder, level,
                          VertDmlParsing::parenthesized_aliased_join_expression,
                          VertDmlParsing::top_query_expression,
                          VerticaParser::parseTopQueryExpressionTail,
                          (b, l) -> VertDmlParsing.join_expression(b, l, -1),
                          (b, l) -> VertDmlParsing.join_expression_0(b, l, -1));
  }

  @Override
  protected boolean parsePrototypeTail(PsiBuilder builder, int level, @Nullable SqlFunctionDefinition.Prototype prototype, FunctionParsingContext context) {
    if (!super.parsePrototypeTail(builder, level, prototype, context)) return false;

    // Only the attribute value exactly "true" counts; the analytic clause is optional, and its
    // result does not affect the return value.
    if (prototype != null && ("true".equals(prototype.getAttributes().get("analytic")) || "true".equals(prototype.getAttributes().get("aggregate")))) {
      VertGeneratedParser.analytic_clause(builder, level);
    }

    return true;
  }

  @Override
  public boolean parseFunctionCallTail(PsiBuilder builder, int level) {
    if (!super.parseFunctionCallTail(builder, level)) return false;

    // non-short-circuit: both clauses are attempted
    if (VertGeneratedParser.within_group_clause(builder, level) | VertGeneratedParser.analytic_clause(builder, level)) {
      // tt stays null when no exposed reference exists, so the remap below is skipped.
      IElementType tt = null;
      LighterASTNode node = SqlGeneratedParserUtil.getExposedFunctionRef(builder);
      if (node != null) {
        tt = node.getTokenType();
      }
      // A generic or any-callable reference followed by WITHIN GROUP or an analytic clause is
      // retyped as a function reference.
      if (tt == SQL_REFERENCE || tt == SQL_ANY_CALLABLE_REFERENCE) {
        ((PsiBuilderImpl.ProductionMarker)node).remapTokenType(SQL_FUNCTION_REFERENCE);
      }
    }
    return true;
  }

  @Override
  public boolean parseFunctionParametersAndParens(PsiBuilder builder,
                                                  int level,
                                                  String functionName,
                                                  @Nullable SqlFunctionDefinition definition,
                                                  boolean canBeEmpty) {
    if (super.parseFunctionParametersAndParens(builder, level, functionName, definition, canBeEmpty)) {

      // Mirrors parsePrototypeTail but reads the definition's dialect attribute; the analytic
      // clause is attempted only after the base parameters and parens succeed.
      if (definition != null && ("true".equals(definition.getDialectAttribute("analytic")) || "true".equals(definition.getDialectAttribute("aggregate")))) {
        VertGeneratedParser.analytic_clause(builder, level);
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean parseFunctionParametersEnd(PsiBuilder builder, int level, SqlFunctionDefinition definition) {
    // Both clauses are optional and their results ignored, so this always succeeds;
    // argumentListRecover treats their leading keywords ORDER and USING as recovery stops.
    VertDmlParsing.order_by_clause(builder, level);
    VertGeneratedParser.using_parameters_clause(builder, level);
    return true;
  }

  @Override
  protected boolean parseTypedReference(PsiBuilder builder, SqlReferenceElementType refType) {
    boolean success;

    success = super.parseTypedReference(builder, refType);

    // When no reference parses, a bare string token becomes a string literal instead.
    if (!success && SqlParserUtil.nextTokenIs(builder, SQL_STRING_TOKEN)) {
      PsiBuilder.Marker m = builder.mark();
      builder.advanceLexer();
      m.done(SQL_STRING_LITERAL);
      success = true;
    }

    if (success && SqlParserUtil.consumeOptionalToken(builder, SQL_DOUBLE_COLON)) {
      // Consuming the double colon creates no marker, so the latest done marker is still the
      // reference or literal; for 'abc'::varchar the literal and the type end up wrapped in one
      // SQL_BINARY_EXPRESSION through precede().
      PsiBuilder.Marker binary = ObjectUtils.assertNotNull((PsiBuilder.Marker)builder.getLatestDoneMarker());
      VertDdlParsing.type_element(builder, 0);
      binary.precede().done(SQL_BINARY_EXPRESSION);
    }

    return success;
  }

  @Override
  public boolean argumentListRecover(PsiBuilder builder, int level) {
    return GeneratedParserUtilBase.nextTokenIsSmart(builder, VertTypes.VERT_ORDER, VertTypes.VERT_USING);
  }

  @Override
  protected boolean allowNoopStringConcatenation(PsiBuilder builder, boolean isFirst) {
    IElementType prev, s = builder.getTokenType();
    // The first part qualifies if it is a string, an external-parameter start or a parameter
    // reference.
    boolean allow = s == SQL_STRING_TOKEN ||
                    SqlGeneratedParserUtil.isExternalParameterFirst(s) ||
                    getVariableType(builder) == SQL_PARAMETER_REFERENCE;

    // a following part is accepted only when a line break separates it from the previous token
    if (allow && !isFirst) {
      allow = false;
      // Walks raw tokens backwards from the previous one: reaching the input start or a comment
      // rejects, whitespace containing a newline allows, and the first non-whitespace token ends
      // the walk, so 'a' then a newline then 'b' is accepted but 'a' 'b' on one line is not.
      for (int i = -1; ; i--) {
        prev = builder.rawLookup(i);
        if (prev == null || SqlTokens.COMMENT_TOKENS.contains(prev)) return false;
        if (SqlTokens.WS_TOKENS.contains(prev)) {
          if (StringUtil.contains(builder.getOriginalText(), builder.rawTokenTypeStart(i), builder.rawTokenTypeStart(i + 1), '\n')) allow = true;
        }
        else {
          break;
        }
      }
    }
    return allow;
  }

  @Override
  public boolean parseFunctionParametersStart(PsiBuilder builder, int level, @Nullable SqlFunctionDefinition definition) {
    // Consumes at most one of ALL or DISTINCT, since the second is tried only when the first is
    // absent; the method succeeds either way.
    boolean allOrDistinct = SqlParserUtil.consumeOptionalToken(builder, SqlCommonKeywords.SQL_ALL) ||
                            SqlParserUtil.consumeOptionalToken(builder, SqlCommonKeywords.SQL_DISTINCT);
    return true;
  }

  @Override
  public boolean consumeUnderscoreAndCharSpec(PsiBuilder builder) {
    // Always false, so no underscore character-set prefix is ever consumed in this dialect.
    return false;
  }

  @Override
  public boolean allowStringsAsIdentifiers(@Nullable SqlReferenceElementType context) {
    // Strings are accepted as identifiers in every reference context, matching the string-literal
    // fallback in parseTypedReference.
    return true;
  }

  @Override
  protected boolean parseExternalParameterImpl(PsiBuilder builder, boolean standaloneRoot, boolean allowBindVars) {

    // Parameter references are handled here before the base class sees them; all other parameters
    // go to the base implementation.
    if (getVariableType(builder) == SQL_PARAMETER_REFERENCE) {
      return parseParameterReferenceInner(builder, SQL_PARAMETER_REFERENCE);
    }

    return super.parseExternalParameterImpl(builder, standaloneRoot, allowBindVars);
  }

  //region common non-overridable

  public static boolean parseTopQueryExpressionTail(PsiBuilder builder, int level) {
    // Passed as the query-tail parser to both dispatch calls; the query_expression_0 result is
    // ignored, and only the table-operator tail decides success.
    VertDmlParsing.query_expression_0(builder, level, -1);
    return VertDmlParsing.left_inner_table_op_tail(builder, level);
  }

  //endregion
}
