package com.intellij.sql.dialects.cassandra;

import com.intellij.lexer.Lexer;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.psi.impl.lexer._CassLexer;

/**
 * The lexer of CQL: the generated _CassLexer, names turned into CQL's keywords, $$ ... $$ text as one quoted string.
 */
public class CassLexer extends SqlLexer {
  public CassLexer() {
    super(CassDialect.LazyData.ourClasses, new _CassLexer());
  }

  /**
   * A $$ ... $$ quotation is tried first; only when none starts here does the common look-ahead
   * run.
   */
  @Override
  protected void lookAhead(Lexer baseLexer) {
    if (!lookAheadCustomQuotation(baseLexer)) {
      super.lookAhead(baseLexer);
    }
  }
}
