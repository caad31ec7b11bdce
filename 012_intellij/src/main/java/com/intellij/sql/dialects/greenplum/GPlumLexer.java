/*
 * Runs the Postgres 8.3 lexer logic over the _GPlumLexer scanner, using
 * GPlumDialect.LazyData.ourClasses.
 */
package com.intellij.sql.dialects.greenplum;

import com.intellij.sql.dialects.postgres.Pg83Lexer;
import com.intellij.sql.psi.impl.lexer._GPlumLexer;

public class GPlumLexer extends Pg83Lexer {
  public GPlumLexer() {
    super(GPlumDialect.LazyData.ourClasses, new _GPlumLexer());
  }
}
