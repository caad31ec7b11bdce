package com.intellij.sql.dialects.greenplum;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlDdlParsing;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * The definitions of Greenplum (tables, columns, types...): those of the common grammar, and the signatures of
 * functions and operators.
 */
public class GPlumDdlParsing extends SqlDdlParsing {
  protected GPlumDdlParsing() {
  }

  /**
   * A function's name and its parameters in parentheses.
   */
  public static boolean function_with_prototype(PsiBuilder b, int l) {
    if (!refRequired(b, SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE)) return false;
    // A missing parameter list is reported, yet the function name that was read still counts as
    // success.
    if (!parameter_list(b, l + 1)) b.error("'(' expected");
    return true;
  }

  /**
   * An operator and the types of its operands: op (left | NONE, right | NONE).
   */
  public static boolean operator_with_signature(PsiBuilder b, int l) {
    if (b.eof() || at(b, SqlTokens.SQL_LEFT_PAREN)) {
      b.error("<operator> expected");
      return false;
    }
    PsiBuilder.Marker op = b.mark();
    while (!b.eof() && !at(b, SqlTokens.SQL_LEFT_PAREN)) b.advanceLexer();
    op.done(SqlCompositeElementTypes.SQL_OPERATOR_REFERENCE);
    if (expect(b, SqlTokens.SQL_LEFT_PAREN, "'('")) {
      // NONE marks a missing operand; it is consumed without making a data type node.
      if (!atWord(b, "NONE")) dataTypeRequired(b, l + 1);
      else b.advanceLexer();
      if (expect(b, SqlTokens.SQL_COMMA, "','")) {
        if (!atWord(b, "NONE")) dataTypeRequired(b, l + 1);
        else b.advanceLexer();
      }
      expectParen(b);
    }
    // True once an operator is read, even when its signature is partly missing.
    return true;
  }
}
