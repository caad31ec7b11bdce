package com.intellij.sql.dialects.hsql;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of HSQLDB.
 */
public class HsqlParserDefinition extends SqlParserDefinitionBase {
  /**
   * This file type is tied to INSTANCE, so files of this type are parsed with the lexer and parser
   * below.
   */
  public static final SqlFileElementType HSQL_SQL_FILE = new SqlFileElementType("HSQL_SQL_FILE", HsqlDialect.INSTANCE);

  public HsqlParserDefinition() {
    super(HSQL_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new HsqlElementFactory();
  }

  @Override
  public Lexer createLexer(Project project) {
    // A new lexer is made on every call. The project is not used.
    return new HsqlLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new HsqlParser();
  }
}
