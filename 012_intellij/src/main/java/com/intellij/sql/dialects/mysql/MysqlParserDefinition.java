package com.intellij.sql.dialects.mysql;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of MySQL.
 */
public class MysqlParserDefinition extends SqlParserDefinitionBase {
  public static final SqlFileElementType MYSQL_SQL_FILE = new SqlFileElementType("MYSQL_SQL_FILE", MysqlDialect.INSTANCE);

  public MysqlParserDefinition() {
    super(MYSQL_SQL_FILE);
  }

  /**
   * Lets a family dialect supply its own file type while keeping this class's factory, lexer and
   * parser unless it overrides them.
   */
  protected MysqlParserDefinition(SqlFileElementType fileElementType) {
    super(fileElementType);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new MysqlElementFactory();
  }

  @Override
  public Lexer createLexer(Project project) {
    return new MysqlLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new MysqlParser();
  }
}
