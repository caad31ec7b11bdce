package com.intellij.sql.dialects.mssql;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlDmlParsing;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlTokens;

import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_JSON_COLUMNS_CLAUSE;

/**
 * The queries and data changes of SQL Server: those of the common grammar, with WITHIN GROUP,
 * OVER and OPENJSON's WITH (columns).
 */
public class MssqlDmlParsing extends SqlDmlParsing {
  protected MssqlDmlParsing() {
  }

  /**
   * Passes straight to the common grammar's rule.
   */
  public static boolean within_group_clause(PsiBuilder b, int l) {
    return SqlGeneratedParser.within_group_clause(b, l);
  }

  public static boolean analytic_clause(PsiBuilder b, int l) {
    return SqlGeneratedParser.analytic_clause(b, l);
  }

  /**
   * A query in parentheses standing as a table of FROM (its alias follows).
   */
  public static boolean parenthesized_query_join_expression_inner(PsiBuilder b, int l) {
    return MssqlExpressionParsing.subquery(b, l);
  }

  /**
   * OPENJSON's WITH (name type ['path'] [AS JSON], ...).
   */
  public static boolean json_columns_clause(PsiBuilder b, int l) {
    // A bare '(' is accepted too, so the column list is read even when WITH is missing.
    if (!at(b, SqlTokens.SQL_WITH) && !at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    PsiBuilder.Marker m = b.mark();
    tok(b, SqlTokens.SQL_WITH);
    // The list is skipped whole, not parsed into columns. A missing '(' is reported as an error,
    // yet the clause is still closed and true is returned.
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) skipParenthesized(b);
    else b.error("'(' expected");
    m.done(SQL_JSON_COLUMNS_CLAUSE);
    return true;
  }
}
