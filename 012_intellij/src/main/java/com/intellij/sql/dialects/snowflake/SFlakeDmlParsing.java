package com.intellij.sql.dialects.snowflake;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.common.SqlDmlParsing;
import com.intellij.sql.psi.SqlTokens;

/**
 * The queries and data changes of Snowflake: those of the common grammar.
 */
public class SFlakeDmlParsing extends SqlDmlParsing {
  protected SFlakeDmlParsing() {
  }

  /**
   * Tables joined or separated by commas (the content of a parenthesized FROM item).
   */
  public static boolean comma_join_expression(PsiBuilder b, int l) {
    // A first table is required; without it the rule fails.
    if (!join_expression(b, l + 1, -1)) return false;
    while (tok(b, SqlTokens.SQL_COMMA)) {
      // A missing table after a comma is reported, but the list goes on so later items are still
      // read.
      if (!join_expression(b, l + 1, -1)) b.error("<table reference> expected");
    }
    return true;
  }
}
