package com.intellij.sql.dialects.sybase;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlExpressionParsing;
import com.intellij.sql.psi.SqlTokens;

/**
 * The expressions of Sybase ASE: those of the common grammar.
 */
public class AseExpressionParsing extends SqlExpressionParsing {
  /**
   * Protected, so only subclasses and this package create an instance.
   */
  protected AseExpressionParsing() {
  }

  /**
   * What follows the first operand of an expression already read: the common grammar reads an
   * expression whole, so nothing is left.
   */
  public static boolean root_expr_0(PsiBuilder b, int l, int priority) {
    // Always succeeds and consumes nothing, so nothing is added after the first operand.
    return true;
  }

  /**
   * The comma between the values of a row.
   */
  public static boolean row_element_list_separator(PsiBuilder b, int l) {
    // False when the next token is not a comma, and then nothing is consumed.
    return tok(b, SqlTokens.SQL_COMMA);
  }
}
