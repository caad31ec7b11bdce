package com.intellij.sql.dialects.hsql;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.common.SqlGeneratedParser;

/**
 * The parser of HSQLDB: the common grammar.
 */
public class HsqlParser extends SqlParser {
  public HsqlParser() {
    super(HsqlDialect.INSTANCE);
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder builder, int level) {
    // HSQLDB has no statements of its own, so every statement goes to the common generated
    // grammar.
    return SqlGeneratedParser.statement(builder, level);
  }
}
