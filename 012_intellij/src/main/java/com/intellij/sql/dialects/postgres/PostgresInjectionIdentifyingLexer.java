/*
 * A Postgres lexer that, during lookahead, tags the dollar-quoted body of a DO block with an
 * injection mark for its language and passes CREATE statements to the Redshift lexer's function
 * lookahead.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.redshift.RedshiftInjectionIdentifyingLexer;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.SqlTokens;

public class PostgresInjectionIdentifyingLexer extends PostgresLexer {
  /**
   * Its superLookAhead hook calls the inherited PostgresLexer lookAhead, so the helper can fall
   * back to the plain Postgres lookahead without re-entering the override below.
   */
  private final SqlLexer.LookAheadHelper myLah = new SqlLexer.LookAheadHelper() {
    @Override
    protected void superLookAhead(Lexer base) {
      PostgresInjectionIdentifyingLexer.super.lookAhead(base);
    }
  };

  @Override
  protected void lookAhead(Lexer baseLexer) {
    myLah.restart(baseLexer);
    IElementType type = myLah.getNextToken();
    if (type == SqlCommonKeywords.SQL_DO) {
      lookAheadDoBlock(myLah);
    }
    else if (type == SqlCommonKeywords.SQL_CREATE) {
      RedshiftInjectionIdentifyingLexer.lookAheadCreateFunction(myLah, null, RedshiftInjectionIdentifyingLexer.ourStopper, null);
    }
  }

  /**
   * The language defaults to pgsql unless a LANGUAGE clause comes before the body; if that clause
   * yields a null language, the method returns and nothing is marked.
   */
  private static void lookAheadDoBlock(SqlLexer.LookAheadHelper lah) {
    IElementType type = lah.getNextToken();
    String lang;
    if (type == SqlCommonKeywords.SQL_LANGUAGE) {
      lang = RedshiftInjectionIdentifyingLexer.getNormalizedLanguage(lah);
      if (lang == null) return;

      type = lah.getNextToken();
    }
    else {
      lang = "pgsql";
    }

    // Only a custom left quote followed directly by a quoted string qualifies. The token at the
    // helper's current position is replaced with the mark, and then the helper advances one more
    // token.
    if (type == SqlTokens.SQL_CUSTOM_LQUOTE && lah.getNextToken() == SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN) {
      lah.replaceToken(lah.getPos(), SqlTokenType.SqlInjectionMark.get(lang));
      lah.getNextToken();
    }
  }
}
