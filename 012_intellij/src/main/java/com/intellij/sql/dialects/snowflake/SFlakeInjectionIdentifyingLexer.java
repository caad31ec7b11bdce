/*
 * Snowflake lexer variant that also looks ahead through statements starting with CREATE. It reuses
 * Redshift's lookAheadCreateFunction, passing SECURE as the extra token set and "sql" as the
 * string argument.
 */
package com.intellij.sql.dialects.snowflake;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.redshift.RedshiftInjectionIdentifyingLexer;

import java.util.Collections;
import java.util.Set;

public class SFlakeInjectionIdentifyingLexer extends SFlakeLexer {
  private static final Set<IElementType> SECURE = Collections.singleton(SFlakeTypes.SFLAKE_SECURE);

  /**
   * The helper's superLookAhead calls SFlakeLexer.lookAhead, so tokens it reads still go through
   * the Snowflake custom-quotation and URL handling.
   */
  private final SqlLexer.LookAheadHelper myLah = new SqlLexer.LookAheadHelper() {
    @Override
    protected void superLookAhead(Lexer lexer) {
      SFlakeInjectionIdentifyingLexer.super.lookAhead(lexer);
    }
  };

  @Override
  protected void lookAhead(Lexer baseLexer) {
    myLah.restart(baseLexer);

    // Only a CREATE token triggers the further lookahead; any other first token gets no extra
    // handling here.
    if (myLah.getNextToken() == SFlakeTypes.SFLAKE_CREATE) {
      RedshiftInjectionIdentifyingLexer.lookAheadCreateFunction(myLah, SECURE, RedshiftInjectionIdentifyingLexer.ourStopper, "sql");
    }
  }
}
