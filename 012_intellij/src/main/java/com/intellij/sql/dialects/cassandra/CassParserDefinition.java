package com.intellij.sql.dialects.cassandra;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of CQL.
 */
public class CassParserDefinition extends SqlParserDefinitionBase {
  /**
   * One shared root type for every CQL file tree; the base class is built with it.
   */
  public static final SqlFileElementType CASS_SQL_FILE = new SqlFileElementType("CASS_SQL_FILE", CassDialect.INSTANCE);

  public CassParserDefinition() {
    super(CASS_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new CassElementFactory();
  }

  @Override
  public Lexer createLexer(Project project) {
    return new CassLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new CassParser();
  }
}
