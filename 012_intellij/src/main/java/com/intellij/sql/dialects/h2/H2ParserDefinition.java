package com.intellij.sql.dialects.h2;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of H2.
 */
public class H2ParserDefinition extends SqlParserDefinitionBase {
  /**
   * The file type refers to H2Dialect.INSTANCE, so creating it initializes H2Dialect first.
   */
  public static final SqlFileElementType H2_SQL_FILE = new SqlFileElementType("H2_SQL_FILE", H2Dialect.INSTANCE);

  public H2ParserDefinition() {
    super(H2_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    // A new factory on each call. The registrations it uses are static and shared.
    return new H2ElementFactory();
  }

  @Override
  public Lexer createLexer(Project project) {
    return new H2Lexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new H2Parser();
  }
}
