package com.intellij.sql.dialects.generic;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of the generic dialect.
 */
public class GenericParserDefinition extends SqlParserDefinitionBase {
  /**
   * One file element type, bound to the dialect instance, for every generic SQL file.
   */
  public static final SqlFileElementType GENERIC_SQL_FILE = new SqlFileElementType("GENERIC_SQL_FILE", GenericSqlDialect.INSTANCE);

  public GenericParserDefinition() {
    super(GENERIC_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    // A new factory on each call; all of them share the class's static registration table.
    return new GenericElementFactory();
  }

  @Override
  public Lexer createLexer(Project project) {
    return new GenericLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new GenericParser();
  }
}
