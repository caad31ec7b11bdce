/*
 * Adapts the shared SQL parser to the Sybase dialect by sending each entry point (statements,
 * queries, expressions, data types, procedure references) to the Ase* parsing routines. A script
 * is parsed as a tree of batch blocks, each ended by the GO keyword. Strings may stand as
 * identifiers, and statements need no separator. Parenthesized text that could be either a query
 * or a value list or join is resolved by the shared conflict dispatcher, with
 * parseTopQueryExpressionTail as the query-tail callback in both cases.
 */
package com.intellij.sql.dialects.sybase;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlReferenceElementType;

import org.jetbrains.annotations.Nullable;

public class SybaseParser extends SqlParser {
  public SybaseParser() {
    super(SybaseDialect.INSTANCE);
  }

  @Override
  public boolean allowStringsAsIdentifiers(@Nullable SqlReferenceElementType type) {
    return true;
  }

  @Override
  protected boolean allowNoopStringConcatenation(PsiBuilder b, boolean first) {
    return false;
  }

  @Override
  protected void parseScriptDefault(PsiBuilder b) {
    // Batches are parsed at level 0 under SQL_DUMMY_BLOCK. Each batch becomes an ASE_BATCH_BLOCK:
    // the consumeToken lambda is the parser handed in for the GO keyword, and the second lambda is
    // a condition that holds only while the current token is not GO.
    SqlGeneratedParserUtil.parseAsTree(b, 0, SQL_DUMMY_BLOCK, false, (b3, l) -> parseBatchBlock(b3, AseElementTypes.Misc.ASE_BATCH_BLOCK, (pb, level) -> GeneratedParserUtilBase.consumeToken(pb, SybaseOptionalKeywords.ASE_GO), (b2, l2) -> b2.getTokenType() != SybaseOptionalKeywords.ASE_GO), GeneratedParserUtilBase.TRUE_CONDITION);
  }

  @Override
  public boolean parseReferenceExpression(PsiBuilder b, SqlReferenceElementType type) {
    // Only procedure references use the procedural-language rule; every other reference type goes
    // to the base parser.
    if (type == SQL_PROCEDURE_REFERENCE) return AsePlParsing.procedure_ref(b, 0);
    return super.parseReferenceExpression(b, type);
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder b, int l) {
    boolean res = AseGeneratedParser.statement(b, l);
    // When the next token is not a semicolon, the separator is recorded as already parsed, so a
    // statement with no semicolon is accepted. A semicolon that does follow is not consumed here.
    if (!SqlParserUtil.nextTokenIs(b, SQL_SEMICOLON)) statementSeparatorParsed(b);
    return res;
  }

  @Override
  public boolean parseEvaluableExpression(PsiBuilder b, int l) {
    return SqlGeneratedParserUtil.parseAndRemapToGenericReference(b, l, AseExpressionParsing::evaluable_expression);
  }

  @Override
  protected TokenSet[] getExtendsTokenSets() {
    return AseGeneratedParser.EXTENDS_SETS_;
  }

  @Override
  public boolean parseQueryExpression(PsiBuilder b, int level) {
    return AseDmlParsing.top_query_expression(b, level);
  }

  @Override
  public boolean parseDataType(PsiBuilder b, int level, boolean ext) {
    return AseDdlParsing.type_element(b, level);
  }

  @Override
  public boolean parseValueExpression(PsiBuilder b, int level, boolean optional, boolean allowBoolean) {
    boolean result = AseExpressionParsing.value_expression(b, level);
    // The error marker is added only when an expression is required; optional callers get false
    // and no error.
    if (!result && !optional) b.error("<expression> expected");
    return result;
  }

  @Override
  protected boolean allowNoStatementSeparator() {
    return true;
  }

  @Override
  public boolean parseJdbcFunctionCallExpression(PsiBuilder b, int l) {
    return SqlGeneratedParser.possible_no_paren_database_function_call_expression(b, l);
  }

  @Override
  protected boolean parseParameterReferenceInner(PsiBuilder b, IElementType resultType) {
    // A token whose text is one of the dialect's supported functions is rejected as a parameter
    // reference, and false is returned without advancing the builder.
    String text = b.getTokenText();
    if (getLanguage().getSupportedFunctions().contains(text)) {
      return false;
    }
    return super.parseParameterReferenceInner(b, resultType);
  }

  @Override
  public boolean parseParenContentQorV(PsiBuilder b, int l) {
    // The dispatcher receives the parenthesized values rule, the query rule, the query tail, the
    // row element list, and a lambda. The lambda parses a root expression at priority -1, then a
    // row separator, then the rest of the row list, and succeeds only if all three succeed.
    return SqlGeneratedParserUtil.dispatchQandXconflict(b, l, AseExpressionParsing::parenthesized_values_expr, AseDmlParsing::top_query_expression,
                                                        SybaseParser::parseTopQueryExpressionTail,
                                                        AseExpressionParsing::row_element_list,
                                                        (b3, l3) -> {return AseExpressionParsing.root_expr_0(b3, l3, -1) && AseExpressionParsing.row_element_list_separator(b3, l3) && AseExpressionParsing.row_element_list(b3, l3); });
  }

  @Override
  public boolean parseParenContentQorJ(PsiBuilder b, int l) {
    return SqlGeneratedParserUtil.dispatchQandXconflict(b, l, AseDmlParsing::parenthesized_aliased_join_expression, AseDmlParsing::top_query_expression,
                                                        SybaseParser::parseTopQueryExpressionTail,
                                                        (b1, l1) -> { return AseDmlParsing.join_expression(b1, l1, -1); },
                                                        (b2, l2) -> { return AseDmlParsing.join_expression_0(b2, l2, -1); });
  }

  /**
   * The result of query_expression_0 is ignored, so only left_inner_table_op_tail decides the
   * return value.
   */
  public static boolean parseTopQueryExpressionTail(PsiBuilder b, int l) {
    AseDmlParsing.query_expression_0(b, l, -1);
    return AseDmlParsing.left_inner_table_op_tail(b, l);
  }
}
