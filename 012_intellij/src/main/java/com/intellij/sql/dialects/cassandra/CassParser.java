package com.intellij.sql.dialects.cassandra;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.base.SqlParser;

/**
 * The parser of CQL: its own CREATE statements and data types, then the common grammar.
 */
public class CassParser extends SqlParser {
  public CassParser() {
    super(CassDialect.INSTANCE);
  }

  /**
   * Statements come from the generated CQL grammar, which decides what CQL accepts.
   */
  @Override
  public boolean parseSqlStatement(PsiBuilder builder, int level) {
    return CassGeneratedParser.statement(builder, level);
  }

  /**
   * Every data type is read by the CQL type rule.
   */
  @Override
  public boolean parseDataType(PsiBuilder builder, int level, boolean ext) {
    return CassGeneratedParser.type_element(builder, level);
  }
}
