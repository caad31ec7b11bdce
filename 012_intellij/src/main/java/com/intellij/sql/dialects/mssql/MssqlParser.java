/*
 * Adapts the generic SQL parser to T-SQL. A script is parsed as a tree of batch blocks separated
 * by GO, using the NOT_GO and PARSE_GO lambdas. Each statement is tried first as a sqlcmd command
 * and then against the general statement grammar. Expression, query, data type and
 * parenthesised-content parsing are routed to the Mssql generated parsing classes. Function calls
 * whose dialect attributes mark them as aggregate, rank or analytic also get within-group and
 * analytic clauses parsed after their parentheses.
 */
package com.intellij.sql.dialects.mssql;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MssqlParser extends SqlParser {
  public MssqlParser() {
    super(MssqlDialect.INSTANCE);
  }

  @Override
  public boolean allowStringsAsIdentifiers(@Nullable SqlReferenceElementType refType) {
    // Strings are accepted as identifiers for every reference type, including a null refType.
    return true;
  }

  @Override
  protected boolean allowNoopStringConcatenation(PsiBuilder b, boolean first) {
    return false;
  }

  @Override
  protected void parseScriptDefault(PsiBuilder b) {
    // The whole script hangs under an SQL_DUMMY_BLOCK root at level 0; each batch is handed to
    // parseBatchBlock with MSSQL_BATCH_BLOCK and the two lambdas below, which recognise where a
    // batch ends.
    SqlGeneratedParserUtil.parseAsTree(b, 0, SQL_DUMMY_BLOCK, false, new GeneratedParserUtilBase.Parser() {
      @Override
      public boolean parse(PsiBuilder b, int l) {
        return parseBatchBlock(b,
                               MssqlElementTypes.Misc.MSSQL_BATCH_BLOCK,
                               PARSE_GO,
                               NOT_GO);
      }
    }, GeneratedParserUtilBase.TRUE_CONDITION);
  }

  /**
   * Returns false only at the start of a GO separator: either an SQL_GO token, or the raw sequence
   * SQL_OP_NOT2, SQL_OP_NOT2, SQL_COLON, TSQL_GO. Because rawLookup sees whitespace tokens too,
   * the "!!:GO" form matches only when the four tokens are adjacent.
   */
  private static final GeneratedParserUtilBase.Parser NOT_GO = (b, l) -> {
    if (b.getTokenType() == SQL_OP_NOT2 && b.rawLookup(1) == SQL_OP_NOT2 &&
        b.rawLookup(2) == SQL_COLON &&
        b.rawLookup(3) == MssqlOptionalKeywords.TSQL_GO
       ) {
      return false;
    }
    if (b.getTokenType() == SQL_GO) {
      return false;
    }
    return true;
  };

  /**
   * The inverse of NOT_GO: when no separator starts here, it returns false without consuming
   * anything.
   */
  private static final GeneratedParserUtilBase.Parser PARSE_GO = (b, l) -> {
    if (NOT_GO.parse(b, l)) {
      return false;
    }

    // skip the "!!:" prefix before GO
    if (b.getTokenType() == SQL_OP_NOT2) {
      // Three advances match the three prefix tokens NOT_GO checked. Reaching here with
      // SQL_OP_NOT2 implies the full adjacent sequence, so the lexer lands on TSQL_GO.
      b.advanceLexer();
      b.advanceLexer();
      b.advanceLexer();
    }

    GeneratedParserUtilBase.consumeToken(b, MssqlOptionalKeywords.TSQL_GO);

    // True is returned whatever consumeToken reported, because a separator was already recognised.
    return true;
  };

  @Override
  protected boolean parseSpecificRoots(IElementType root, PsiBuilder b, int l) {
    if (root == SQL_JSON_COLUMNS_CLAUSE) {
      // Only the JSON columns clause root has a T-SQL-specific entry point; every other root falls
      // through to the superclass.
      return MssqlDmlParsing.json_columns_clause(b, l);
    }

    return super.parseSpecificRoots(root, b, l);
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder b, int l) {
    // sqlcmd commands take precedence; the general statement grammar runs only if that attempt
    // fails.
    boolean result = MssqlDdlParsing.sqlcmd_statement(b, l);
    if (!result) {
      result = MssqlGeneratedParser.statement(b, l);
    }

    // statementSeparatorParsed is called only when the next token is not a semicolon; a following
    // semicolon is not consumed here.
    if (!SqlParserUtil.nextTokenIs(b, SQL_SEMICOLON)) statementSeparatorParsed(b);
    return result;
  }

  @Override
  public boolean parseEvaluableExpression(PsiBuilder b, int l) {
    return SqlGeneratedParserUtil.parseAndRemapToGenericReference(b, l, MssqlExpressionParsing::evaluable_expression);
  }

  @Override
  protected TokenSet[] getExtendsTokenSets() {
    return MssqlGeneratedParser.EXTENDS_SETS_;
  }

  @Override
  public boolean parseQueryExpression(PsiBuilder b, int l) {
    return MssqlDmlParsing.top_query_expression(b, l);
  }

  @Override
  public boolean parseDataType(PsiBuilder b, int l, boolean ext) {
    return MssqlDdlParsing.type_element(b, l);
  }

  @Override
  public boolean parseValueExpression(PsiBuilder b, int l, boolean optional, boolean allowBoolean) {
    boolean result = MssqlExpressionParsing.value_expression(b, l);
    // An error is reported only for a required expression; allowBoolean is not consulted.
    if (!result && !optional) b.error("<expression> expected");
    return result;
  }

  @Override
  @Nullable
  protected IElementType getOdbcTokenType(@Nullable String t) {
    // "guid" is matched case-insensitively, so "GUID" also maps to ODBC_GENERIC; other names go to
    // the superclass.
    if (StringUtil.equalsIgnoreCase(t, "guid")) return ODBC_GENERIC;
    return super.getOdbcTokenType(t);
  }

  @Override
  protected boolean allowNoStatementSeparator() {
    return true;
  }

  @Override
  protected boolean parseParameterReferenceInner(PsiBuilder b, IElementType resultType) {
    String s = b.getTokenText();
    // Upper-casing with Locale.ENGLISH keeps the lookup independent of the default locale, so
    // "getdate" becomes "GETDATE".
    s = s == null ? null: s.toUpperCase(Locale.ENGLISH);

    // A token that names a supported function is rejected as a parameter reference.
    if (getLanguage().getSupportedFunctions().contains(s)) return false;
    return super.parseParameterReferenceInner(b, resultType);
  }

  @Override
  public boolean parseFunctionParametersAndParens(PsiBuilder b,
                                                  int l,
                                                  String name,
                                                  SqlFunctionDefinition def,
                                                  boolean ext) {

    // The superclass parses the argument list and parentheses; nothing further is tried if that
    // fails.
    if (!super.parseFunctionParametersAndParens(b, l, name, def, ext)) return false;

    if (is(def, "aggregate") || is(def, "rank") || is(def, "analytic")) {
      // The results of both clause parsers are ignored, so the clauses are optional and the method
      // still returns true.
      if (is(def, "within_group")) MssqlDmlParsing.within_group_clause(b, l);
      MssqlDmlParsing.analytic_clause(b, l);
    }

    return true;
  }

  @Override
  public boolean parseParenContentQorV(PsiBuilder b, int l) {
    // The dispatcher gets the values and subquery parsers, a shared query tail, and two row-list
    // alternatives. The last alternative needs a first expression, a separator and the remaining
    // row elements, and && stops at the first failure.
    return SqlGeneratedParserUtil.dispatchQandXconflict(
      b, l,
      MssqlExpressionParsing::parenthesized_values_expr, MssqlExpressionParsing::subquery,
      MssqlParser::parseTopQueryExpressionTail,
      MssqlExpressionParsing::row_element_list,
      (b1, l1) -> MssqlExpressionParsing.root_expr_0(b1, l1, -1) &&
                  MssqlExpressionParsing.row_element_list_separator(b1, l1) &&
                  MssqlExpressionParsing.row_element_list(b1, l1)
    );
  }

  @Override
  public boolean parseParenContentQorJ(PsiBuilder b, int l) {
    // The same dispatcher resolves parenthesised joins against parenthesised queries.
    return SqlGeneratedParserUtil.dispatchQandXconflict(
      b, l,
      MssqlDmlParsing::parenthesized_aliased_join_expression, MssqlDmlParsing::parenthesized_query_join_expression_inner,
      MssqlParser::parseTopQueryExpressionTail,
      (b1, l1) -> MssqlDmlParsing.join_expression(b1, l1, -1),
      (b1, l1) -> MssqlDmlParsing.join_expression_0(b1, l1, -1)
    );
  }

  private static boolean is(@Nullable SqlFunctionDefinition def, @NotNull String type) {
    if (def == null) return false;

    // Only the exact value "true" counts; a null def or an absent attribute yields false.
    return "true".equals(def.getDialectAttribute(type));
  }

  public static boolean parseTopQueryExpressionTail(PsiBuilder b, int l) {
    // The query-expression result is ignored; only the table-operator tail decides the return
    // value.
    MssqlDmlParsing.query_expression_0(b, l, -1);
    return MssqlDmlParsing.left_inner_table_op_tail(b, l);
  }

}
