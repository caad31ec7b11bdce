/*
 * Extends the Greenplum lexer with a look-ahead pass that marks embedded code for language
 * injection. After DO, it finds the dollar-quoted body and tags it with the block's language,
 * which defaults to pgsql. After CREATE, it hands function-body detection to the Redshift helper.
 */
package com.intellij.sql.dialects.greenplum;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.redshift.RedshiftInjectionIdentifyingLexer;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.SqlTokens;

public class GPlumInjectionIdentifyingLexer extends GPlumLexer {
  /**
   * The helper's own look-ahead step calls back into the parent lexer, so normal tokenizing
   * continues while this class scans ahead.
   */
  private final SqlLexer.LookAheadHelper myLah = new SqlLexer.LookAheadHelper() {
    @Override
    protected void superLookAhead(Lexer lexer) {
      GPlumInjectionIdentifyingLexer.super.lookAhead(lexer);
    }
  };

  @Override
  protected void lookAhead(Lexer baseLexer) {

    myLah.restart(baseLexer);

    IElementType type = myLah.getNextToken();

    if (type == SqlCommonKeywords.SQL_DO) lookAheadDoBlock(myLah);
    else if (type == SqlCommonKeywords.SQL_CREATE) RedshiftInjectionIdentifyingLexer.lookAheadCreateFunction(myLah, null, RedshiftInjectionIdentifyingLexer.ourStopper, null);
  }

  private static void lookAheadDoBlock(SqlLexer.LookAheadHelper lah) {
    IElementType type = lah.getNextToken();

    String lang = "pgsql"; // default language
    if (type == GPlumTypes.GPLUM_LANGUAGE) {
      // An unrecognized LANGUAGE value abandons marking entirely.
      if ((lang = RedshiftInjectionIdentifyingLexer.getNormalizedLanguage(lah)) == null) return;
      type = lah.getNextToken();
    }

    if (type == SqlTokens.SQL_CUSTOM_LQUOTE && lah.getNextToken() == SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN) {
      // Replaces the quoted-string token at the current position with an injection mark for lang;
      // for example, the mark is "pgsql" when no LANGUAGE clause comes first.
      lah.replaceToken(lah.getPos(), SqlTokenType.SqlInjectionMark.get(lang));
      lah.getNextToken();
    }
  }
}
