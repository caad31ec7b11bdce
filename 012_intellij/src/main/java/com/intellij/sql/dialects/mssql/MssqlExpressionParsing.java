package com.intellij.sql.dialects.mssql;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlExpressionParsing;
import com.intellij.sql.psi.SqlTokens;

/**
 * The expressions of SQL Server: those of the common grammar.
 */
public class MssqlExpressionParsing extends SqlExpressionParsing {
  protected MssqlExpressionParsing() {
  }

  /**
   * What follows the first operand of an expression already read: the common grammar reads an
   * expression whole, so nothing is left.
   */
  public static boolean root_expr_0(PsiBuilder b, int l, int priority) {
    return true;
  }

  /**
   * "(" query ")".
   */
  public static boolean subquery(PsiBuilder b, int l) {
    // Returns false before marking anything, so the caller can try another rule at the same "(".
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!com.intellij.sql.dialects.common.SqlDmlParsing.top_query_expression(b, l + 1)) {
      // rollbackTo also gives back the "(" already read, so a parenthesized non-query is left
      // whole for other rules.
      m.rollbackTo();
      return false;
    }
    expectParen(b);
    m.done(com.intellij.sql.psi.SqlCompositeElementTypes.SQL_PARENTHESIZED_EXPRESSION);
    return true;
  }

  /**
   * The comma between the values of a row.
   */
  public static boolean row_element_list_separator(PsiBuilder b, int l) {
    return tok(b, SqlTokens.SQL_COMMA);
  }
}
