package com.intellij.sql.dialects.vertica;

import com.intellij.sql.dialects.postgres.Pg83Lexer;
import com.intellij.sql.psi.impl.lexer._VerticaLexer;

/**
 * Puts the generated Vertica lexer on the PostgreSQL family's lexer (dollar quotes, COPY ... FROM
 * STDIN data).
 */
public class VerticaLexer extends Pg83Lexer {
  public VerticaLexer() {
    // A new generated scanner for each lexer, read with Vertica's token classes.
    super(VerticaDialect.LazyData.ourClasses, new _VerticaLexer());
  }
}
