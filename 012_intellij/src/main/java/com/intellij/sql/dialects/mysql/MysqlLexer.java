package com.intellij.sql.dialects.mysql;

import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.psi.impl.lexer._MysqlLexer;

/**
 * The lexer of MySQL and MariaDB: the generated MySQL scanner, names turned into MySQL's keywords.
 */
public class MysqlLexer extends SqlLexer {
  public MysqlLexer() {
    // Using LazyData here loads it, functions included, on the first lexer.
    super(MysqlDialectBase.LazyData.ourClasses, new _MysqlLexer());
  }
}
