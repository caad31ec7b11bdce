package com.intellij.sql.dialects.postgres;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of PostgreSQL.
 */
public class PostgresParserDefinition extends SqlParserDefinitionBase {
  /**
   * One static file type, shared by every parser definition of this dialect.
   */
  public static final SqlFileElementType PG_SQL_FILE = new SqlFileElementType("PG_SQL_FILE", PostgresDialect.INSTANCE);

  public PostgresParserDefinition() {
    super(PG_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new PostgresElementFactory();
  }

  @Override
  public Lexer createLexer(Project project) {
    return new PostgresLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new PostgresParser();
  }
}
