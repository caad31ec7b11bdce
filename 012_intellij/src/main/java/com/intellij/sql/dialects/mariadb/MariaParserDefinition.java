package com.intellij.sql.dialects.mariadb;

import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.mysql.MysqlParser;
import com.intellij.sql.dialects.mysql.MysqlParserDefinition;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of MariaDB: MySQL's lexer and parser, MariaDB's files.
 */
public class MariaParserDefinition extends MysqlParserDefinition {
  public static final SqlFileElementType MARIA_SQL_FILE = new SqlFileElementType("MARIA_SQL_FILE", MariaDialect.INSTANCE);

  public MariaParserDefinition() {
    // MariaDB has its own file type, so its files are told apart from MySQL's even though the
    // lexer is MySQL's.
    super(MARIA_SQL_FILE);
  }

  @Override
  public PsiParser createParser(Project project) {
    // MySQL's grammar, given MariaDB's dialect in place of MySQL's.
    return new MysqlParser(MariaDialect.INSTANCE);
  }
}
