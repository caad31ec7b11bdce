/*
 * Adapts the generated H2 lexer to the shared SQL lexer, using the H2 token classes.
 */
package com.intellij.sql.dialects.h2;

import com.intellij.lexer.Lexer;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.psi.impl.lexer._H2Lexer;

public class H2Lexer extends SqlLexer {
  public H2Lexer() {
    super(H2Dialect.LazyData.ourClasses, new _H2Lexer());
  }

  @Override
  protected void lookAhead(Lexer baseLexer) {
    // The default look-ahead runs only when custom quotation handling did not apply.
    if (!lookAheadCustomQuotation(baseLexer)) {
      super.lookAhead(baseLexer);
    }
  }
}
