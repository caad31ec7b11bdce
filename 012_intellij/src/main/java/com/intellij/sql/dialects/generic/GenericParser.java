package com.intellij.sql.dialects.generic;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.common.SqlGeneratedParser;

/**
 * The parser of the generic dialect: the common grammar.
 */
public class GenericParser extends SqlParser {
  public GenericParser() {
    super(GenericSqlDialect.INSTANCE);
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder builder, int level) {
    // Every statement is read by the common generated grammar; this dialect adds no statements of
    // its own.
    return SqlGeneratedParser.statement(builder, level);
  }
}
