/*
 * Plugs the generated H2 grammar into the shared SQL parser. Each override routes one entry point
 * (statement, query, value or evaluable expression, data type, parenthesized content) to the
 * matching H2 parsing routine. Strings are accepted as identifiers for any reference type, and
 * string concatenation without an operator is refused. Calls to functions marked analytic also
 * consume a following analytic clause.
 */
package com.intellij.sql.dialects.h2;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;

import org.jetbrains.annotations.Nullable;

public class H2Parser extends SqlParser {
  public H2Parser() {
    super(H2Dialect.INSTANCE);
  }

  @Override
  public boolean allowStringsAsIdentifiers(@Nullable SqlReferenceElementType referenceElementType) {
    return true;
  }

  @Override
  protected boolean allowNoopStringConcatenation(PsiBuilder builder, boolean first) {
    return false;
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder builder, int level) {
    return H2GeneratedParser.statement(builder, level);
  }

  @Override
  protected TokenSet[] getExtendsTokenSets() {
    return H2GeneratedParser.EXTENDS_SETS_;
  }

  @Override
  public boolean parseQueryExpression(PsiBuilder builder, int level) {
    return H2DmlParsing.top_query_expression(builder, level);
  }

  @Override
  public boolean parseValueExpression(PsiBuilder builder, int level, boolean optional, boolean allowBoolean) {
    // Value-expression parsing ignores allowBoolean and always parses the full H2 value
    // expression.
    boolean result = H2ExpressionParsing.value_expression(builder, level);
    // The error is reported only when the expression is not optional; otherwise failure is
    // returned silently.
    if (!result && !optional) builder.error("<expression> expected");
    return result;
  }

  @Override
  public boolean parseEvaluableExpression(PsiBuilder builder, int level) {
    // The H2 rule parses the evaluable expression, and the shared utility then remaps it to a
    // generic reference.
    return SqlGeneratedParserUtil.parseAndRemapToGenericReference(builder, level, H2ExpressionParsing::evaluable_expression);
  }

  @Override
  public boolean parseDataType(PsiBuilder builder, int level, boolean ext) {
    return H2DdlParsing.type_element(builder, level);
  }

  @Override
  public boolean parseFunctionParametersAndParens(PsiBuilder builder,
                                                  int level,
                                                  String functionNameString,
                                                  SqlFunctionDefinition functionDef,
                                                  boolean compileOnly) {
    if (super.parseFunctionParametersAndParens(builder, level, functionNameString, functionDef, compileOnly)) {
      // The analytic clause is tried only after the parameters and parentheses parse, and only for
      // definitions whose analytic attribute is the string true. Its own result is ignored, so a
      // missing clause still returns true.
      if (functionDef != null && "true".equals(functionDef.getDialectAttribute("analytic"))) {
        H2GeneratedParser.analytic_clause(builder, level);
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean parseParenContentQorV(PsiBuilder builder, int level) {
    // The shared dispatcher decides between a parenthesized query and a VALUES-style row list. The
    // last lambda covers a row list that starts with a plain expression: one expression, then a
    // separator, then further row elements.
    return SqlGeneratedParserUtil.dispatchQandXconflict(builder,
                                 level,
                                 H2ExpressionParsing::parenthesized_query_or_values,
                                 H2DmlParsing::top_query_expression,
                                 H2Parser::parseTopQueryExpressionTail,
                                 H2ExpressionParsing::row_element_list,
                                 (b, l) -> H2ExpressionParsing.root_expr_0(b, l, -1) && H2ExpressionParsing.row_element_list_separator(b, l) && H2ExpressionParsing.row_element_list(b, l));
  }

  @Override
  public boolean parseParenContentQorJ(PsiBuilder builder, int level) {
    // Same dispatch pattern, choosing between a parenthesized query and a parenthesized join, with
    // comma-join and plain join-expression parsers as the join alternatives.
    return SqlGeneratedParserUtil.dispatchQandXconflict(builder,
                                 level,
                                 H2DmlParsing::parenthesized_aliased_join_expression,
                                 H2DmlParsing::top_query_expression,
                                 H2Parser::parseTopQueryExpressionTail,
                                 H2DmlParsing::comma_join_expression,
                                 (b, l) -> H2DmlParsing.join_expression_0(b, l, -1));
  }

  /**
   * Extends a query already begun without checking whether that succeeds, then returns only the
   * result of parsing the left-inner table-operation tail.
   */
  private static boolean parseTopQueryExpressionTail(PsiBuilder builder, int level) {
    H2DmlParsing.query_expression_0(builder, level, -1);
    return H2DmlParsing.left_inner_table_op_tail(builder, level);
  }
}
