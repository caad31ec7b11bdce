package com.intellij.sql.dialects.hsql;

import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.psi.impl.lexer._HsqlLexer;

/**
 * The lexer of HSQLDB: the generated HSQLDB scanner, names turned into its keywords.
 */
public class HsqlLexer extends SqlLexer {
  public HsqlLexer() {
    // Reading LazyData here loads the keyword tokens before the first scan.
    super(HsqlDialect.LazyData.ourClasses, new _HsqlLexer());
  }
}
