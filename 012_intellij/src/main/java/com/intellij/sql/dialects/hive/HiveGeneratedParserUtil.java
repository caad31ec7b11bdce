/*
 * Adds two parser helpers for the Hive grammar: one tells shared rules whether the active parser
 * is the Spark one, and the other merges a charset prefix such as _utf-8 into a single token.
 */
package com.intellij.sql.dialects.hive;

import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.spark.SparkParser;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlTokens;

public class HiveGeneratedParserUtil extends SqlGeneratedParserUtil {
  public static boolean isSparkDialect(PsiBuilder builder, @SuppressWarnings("UnusedParameters") int level) {
    return getParser(builder) instanceof SparkParser;
  }

  public static boolean parseUtfPrefix(PsiBuilder builder, int level) {
    if (builder.getTokenType() != SqlTokens.SQL_IDENT) return false;
    PsiBuilder.Marker marker = builder.mark();
    // For _utf-8 the identifier _utf, the minus and the integer 8 must be adjacent because
    // rawLookup also sees whitespace; all three tokens are collapsed into one
    // HIVE_UTF_PREFIX_TOKEN.
    if (StringUtil.equalsIgnoreCase("_utf", builder.getTokenText()) && builder.rawLookup(1) == SqlCommonTokens.SQL_OP_MINUS) {
      builder.advanceLexer();
      // After stepping onto the minus, the token right after it must be an integer.
      if (builder.rawLookup(1) != SqlTokens.SQL_INTEGER_TOKEN) {
        marker.drop();
        return false;
      }
      builder.advanceLexer();
      builder.advanceLexer();
      marker.collapse(HiveTokens.HIVE_UTF_PREFIX_TOKEN);
      return true;
    }
    marker.drop();
    return false;
  }
}
