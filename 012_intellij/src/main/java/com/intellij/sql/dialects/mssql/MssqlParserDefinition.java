package com.intellij.sql.dialects.mssql;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of SQL Server.
 */
public class MssqlParserDefinition extends SqlParserDefinitionBase {
  /**
   * Files parsed through this definition carry the SQL Server dialect.
   */
  public static final SqlFileElementType MSSQL_SQL_FILE = new SqlFileElementType("MSSQL_SQL_FILE", MssqlDialect.INSTANCE);

  public MssqlParserDefinition() {
    super(MSSQL_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new MssqlElementFactory();
  }

  @Override
  public Lexer createLexer(Project project) {
    // Each call gives a new lexer.
    return new MssqlLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    // Each call gives a new parser.
    return new MssqlParser();
  }
}
