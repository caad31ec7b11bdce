package com.intellij.sql.dialects.generic;

import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.psi.impl.lexer._GenericLexer;

/**
 * The lexer of the generic dialect: the standard SQL scanner, names turned into the common
 * keywords.
 */
public class GenericLexer extends SqlLexer {
  public GenericLexer() {
    // Uses the dialect's keyword classes; touching them builds the dialect's keyword tables.
    super(GenericSqlDialect.LazyData.ourClasses, new _GenericLexer());
  }
}
