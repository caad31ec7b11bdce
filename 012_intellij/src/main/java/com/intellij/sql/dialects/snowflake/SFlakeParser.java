/*
 * Snowflake SQL parser. It adapts SqlParser by routing statement, query, data type and expression
 * parsing to the generated Snowflake rules. It also handles $name variables, an identifier token
 * followed by a parenthesized string as a reference, name => value arguments, and trailing
 * within-group and over clauses on function calls. SFlakeElementTypes casts to this class when
 * parsing lazy code blocks.
 */
package com.intellij.sql.dialects.snowflake;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlReferenceElementType;

import org.jetbrains.annotations.Nullable;

public class SFlakeParser extends SqlParser {
  public SFlakeParser() {
    super(SFlakeDialect.INSTANCE);
  }

  @Override
  public boolean allowStringsAsIdentifiers(@Nullable SqlReferenceElementType refType) {
    return true;
  }

  @Override
  protected boolean allowNoopStringConcatenation(PsiBuilder builder, boolean first) {
    return false;
  }

  @Override
  protected boolean isVariableReference(PsiBuilder builder) {
    // rawLookup(1) does not skip whitespace, so $x is a variable, while $ x falls through to the
    // base check.
    if (builder.getTokenType() == SqlCommonTokens.SQL_DOLLAR && isIdentifierToken(builder, builder.rawLookup(1), true, false)) {
      return true;
    }

    return super.isVariableReference(builder);
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder builder, int level) {
    return SFlakeGeneratedParser.statement(builder, level);
  }

  @Override
  public boolean parseOdbcSequence(PsiBuilder builder) {
    return false;
  }

  @Override
  protected TokenSet[] getExtendsTokenSets() {
    return SFlakeGeneratedParser.EXTENDS_SETS_;
  }

  @Override
  public boolean parseQueryExpression(PsiBuilder builder, int level) {
    return SFlakeDmlParsing.top_query_expression(builder, level);
  }

  @Override
  public boolean parseDataType(PsiBuilder builder, int level, boolean ext) {
    return SFlakeDdlParsing.type_element(builder, level);
  }

  @Override
  public boolean parseReferenceExpressionInner(PsiBuilder builder, boolean optional, boolean force, SqlReferenceElementType refType) {
    // Handles an SFLAKE_IDENTIFIER_TOKEN followed by ( and a string such as 'db.t'. The string or
    // parameter argument becomes the node of type refType.
    if (builder.getTokenType() == SFlakeTypes.SFLAKE_IDENTIFIER_TOKEN && builder.lookAhead(1) == SqlCommonTokens.SQL_LEFT_PAREN) {
      builder.advanceLexer(); // ident-token
      builder.advanceLexer(); // (

      PsiBuilder.Marker m = builder.mark();
      // If the argument is missing, no node is built, and the error counts as an error only when
      // the reference is not optional.
      if (!parseStringLiteralOrParameter(builder)) {
        m.drop();
        GeneratedParserUtilBase.report_error_(builder, !optional);
      } else {
        m.done(refType);
      }

      // The closing parenthesis is consumed if present. True is returned either way, because
      // tokens were already consumed.
      GeneratedParserUtilBase.consumeToken(builder, SqlCommonTokens.SQL_RIGHT_PAREN);
      return true;
    }

    return super.parseReferenceExpressionInner(builder, optional, force, refType);
  }

  @Override
  public boolean parseFunctionCallTail(PsiBuilder builder, int level) {
    // Both clauses are tried only after a successful call tail, and their results are ignored, so
    // each is optional. The within-group clause is tried before over, so the reverse order is not
    // picked up here.
    boolean res = super.parseFunctionCallTail(builder, level);
    if (res) {
      SFlakeGeneratedParser.within_group_clause(builder, level);
      SFlakeGeneratedParser.over_clause(builder, level);
    }
    return res;
  }

  @Override
  public boolean parseFunctionArgument(PsiBuilder builder, int level, boolean optional, boolean allowBoolean) {
    // For a named argument like n => 1, the name and arrow are skipped, leaving the base rule to
    // parse only the value. Delimited identifiers are excluded, so "n" => 1 takes the ordinary
    // path.
    if (isIdentifierToken(builder, builder.getTokenType(), true, false) &&
        builder.getTokenType() != SQL_IDENT_DELIMITED && builder.lookAhead(1) == ORA_OP_NAMED_PARAM_BINDING) {
      builder.advanceLexer(); // identifier
      builder.advanceLexer(); // =>
    }

    return super.parseFunctionArgument(builder, level, optional, allowBoolean);
  }

  @Override
  protected boolean parseParameterReferenceInner(PsiBuilder builder, IElementType resultType) {
    // The requested result type is ignored; every parameter reference is built as
    // SQL_PARAMETER_REFERENCE.
    return super.parseParameterReferenceInner(builder, SQL_PARAMETER_REFERENCE);
  }

  @Override
  public boolean parseEvaluableExpression(PsiBuilder builder, int level) {
    return SqlGeneratedParserUtil.parseAndRemapToGenericReference(builder, level, SFlakeExpressionParsing::evaluable_expression);
  }

  @Override
  public boolean parseValueExpression(PsiBuilder builder, int level, boolean optional, boolean allowBoolean) {
    // The error is added only when the expression is required; an optional miss returns false
    // without an error.
    boolean result = SFlakeExpressionParsing.value_expression(builder, level);
    if (!result && !optional) {
      builder.error("<expression> expected");
    }
    return result;
  }

  @Override
  public boolean parseParenContentQorV(PsiBuilder builder, int level) {
    // Passes the shared helper the Snowflake rules for each way a parenthesized body can be read.
    // The last lambda parses one root expression, then a separator, then the rest of the row list.
    return SqlGeneratedParserUtil.dispatchQandXconflict(builder, level,
                                 SFlakeExpressionParsing::parenthesized_values_expr,
                                 SFlakeDmlParsing::top_query_expression,
                                 SFlakeParser::parseTopQueryExpressionTail,
                                 SFlakeExpressionParsing::row_element_list,
                                 (b, l) -> SFlakeExpressionParsing.root_expr_0(b, l, -1) &&
                                           SFlakeExpressionParsing.row_element_list_separator(b, l) &&
                                           SFlakeExpressionParsing.row_element_list(b, l));
  }

  @Override
  public boolean parseParenContentQorJ(PsiBuilder builder, int level) {
    return SqlGeneratedParserUtil.dispatchQandXconflict(builder, level,
                                 SFlakeDmlParsing::parenthesized_aliased_join_expression,
                                 SFlakeDmlParsing::top_query_expression,
                                 SFlakeParser::parseTopQueryExpressionTail,
                                 SFlakeDmlParsing::comma_join_expression,
                                 (b, l) -> SFlakeDmlParsing.join_expression_0(b, l, -1));
  }

  private static boolean parseTopQueryExpressionTail(PsiBuilder builder, int level) {
    // The query-expression result is ignored; only the left inner table-op tail decides the return
    // value.
    SFlakeDmlParsing.query_expression_0(builder, level, -1);
    return SFlakeDmlParsing.left_inner_table_op_tail(builder, level);
  }
}
