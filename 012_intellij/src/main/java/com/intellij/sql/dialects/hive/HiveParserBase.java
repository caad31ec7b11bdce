/*
 * Adapts the shared SQL parser to Hive by routing statements, queries, data types and expressions
 * to the generated Hive parsing classes. It also adjusts several generic rules. Adjacent string
 * literals may concatenate, and strings are accepted only where a function reference is expected.
 * DISTINCT or ALL may start a function argument, and functions marked analytic may take an
 * analytic clause.
 */
package com.intellij.sql.dialects.hive;

import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE;
import static com.intellij.sql.psi.SqlTokens.SQL_STRING_TOKEN;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;

import org.jetbrains.annotations.Nullable;

public abstract class HiveParserBase extends SqlParser {

  protected HiveParserBase(SqlLanguageDialectEx dialect) {
    super(dialect);
  }

  @Override
  protected boolean allowNoopStringConcatenation(PsiBuilder builder, boolean first) {
    // A token that can start an external parameter always counts; otherwise operator-less
    // concatenation such as 'a' 'b' is allowed only when nextTokenIs reports a string literal.
    if (SqlGeneratedParserUtil.isExternalParameterFirst(builder.getTokenType())) return true;
    return SqlParserUtil.nextTokenIs(builder, SQL_STRING_TOKEN);
  }

  @Override
  public boolean allowStringsAsIdentifiers(@Nullable SqlReferenceElementType ref) {
    // Only function references may be written as strings; any other reference kind, or null, is
    // refused.
    return ref == SQL_FUNCTION_REFERENCE;
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder builder, int level) {
    return HiveGeneratedParser.statement(builder, level);
  }

  @Override
  public boolean parseOdbcSequence(PsiBuilder builder) {
    // Returning false means no ODBC escape sequence is parsed in this dialect.
    return false;
  }

  @Override
  protected TokenSet[] getExtendsTokenSets() {
    return HiveGeneratedParser.EXTENDS_SETS_;
  }

  @Override
  public boolean parseQueryExpression(PsiBuilder builder, int level) {
    return HiveDmlParsing.top_query_expression(builder, level);
  }

  @Override
  public boolean parseDataType(PsiBuilder builder, int level, boolean ext) {
    return HiveDdlParsing.type_element(builder, level);
  }

  @Override
  public boolean parseEvaluableExpression(PsiBuilder builder, int level) {
    // Hive's evaluable_expression rule does the parsing inside the shared helper that remaps
    // references to the generic type.
    return SqlGeneratedParserUtil.parseAndRemapToGenericReference(builder, level, HiveExpressionParsing::evaluable_expression);
  }

  @Override
  public boolean parseValueExpression(PsiBuilder builder, int level, boolean optional, boolean allowSubqueries) {
    boolean result = HiveExpressionParsing.value_expression(builder, level);
    // The error is reported only for a mandatory expression; optional callers just get false.
    if (!result && !optional) builder.error("<expression> expected");
    return result;
  }

  @Override
  public boolean parseFunctionArgument(PsiBuilder builder, int level, boolean optional, boolean allowBoolean) {
    // DISTINCT is tried before ALL, and at most one of them is consumed; once either is present,
    // the argument that follows is parsed as mandatory.
    boolean allOrDistinct = SqlParserUtil.consumeToken(builder, true, HiveTypes.HIVE_DISTINCT);
    if (!allOrDistinct) allOrDistinct = SqlParserUtil.consumeToken(builder, true, HiveTypes.HIVE_ALL);
    return super.parseFunctionArgument(builder, level, optional && !allOrDistinct, allowBoolean);
  }

  @Override
  public boolean parseFunctionParametersAndParens(PsiBuilder builder,
                                                  int level,
                                                  String functionName,
                                                  SqlFunctionDefinition definition,
                                                  boolean allowParenthesesOnly) {
    if (super.parseFunctionParametersAndParens(builder, level, functionName, definition, allowParenthesesOnly)) {
      // Only definitions whose analytic attribute is the string true get an analytic clause; its
      // result is ignored, so the call succeeds with or without one.
      if (definition != null && "true".equals(definition.getDialectAttribute("analytic"))) {
        HiveGeneratedParser.analytic_clause(builder, level);
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean parseParenContentQorJ(PsiBuilder builder, int level) {
    // The shared dispatcher receives the Hive rules for reading the parenthesized content as a
    // join or as a query, plus the query tail rule and two join continuation rules called with
    // priority -1.
    return SqlGeneratedParserUtil.dispatchQandXconflict(
      builder, level,
      HiveDmlParsing::parenthesized_aliased_join_expression,
      HiveDmlParsing::top_query_expression,
      HiveParserBase::parseTopQueryExpressionTail,
      (b, l) -> HiveDmlParsing.join_expression(b, l, -1),
      (b, l) -> HiveDmlParsing.join_expression_0(b, l, -1)
    );
  }

  /**
   * Continues a query that has already begun: the query_expression_0 result is ignored, and
   * success depends only on left_inner_table_op_tail.
   */
  public static boolean parseTopQueryExpressionTail(PsiBuilder builder, int level) {
    HiveDmlParsing.query_expression_0(builder, level, -1);
    return HiveDmlParsing.left_inner_table_op_tail(builder, level);
  }

  @Override
  protected boolean parseSpecificRoots(IElementType root, PsiBuilder builder, int level) {
    // This root counts as handled whatever its rule returns; any other root goes to the base
    // class.
    if (root == HiveElementTypes.Misc.HIVE_TABLE_FUNCTION_TARGET) {
      HiveDmlParsing.table_function_target(builder, level);
      return true;
    }
    return super.parseSpecificRoots(root, builder, level);
  }
}
