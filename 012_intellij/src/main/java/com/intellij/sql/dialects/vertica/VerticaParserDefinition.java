/*
 * Supplies the Vertica lexer, parser, element factory and file element type to the shared SQL
 * parser-definition base.
 */
package com.intellij.sql.dialects.vertica;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

import org.jetbrains.annotations.NotNull;

public class VerticaParserDefinition extends SqlParserDefinitionBase {

  /**
   * One static file element type tied to VerticaDialect.INSTANCE is shared by every instance.
   */
  private static final IFileElementType VERT_SQL_FILE = new SqlFileElementType("VERT_SQL_FILE", VerticaDialect.INSTANCE);

  public VerticaParserDefinition() {
    super(VERT_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new VerticaElementFactory();
  }

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new VerticaLexer();
  }

  @Override
  public PsiParser createParser(final Project project) {
    // Each call returns a fresh parser, so the myPsqlSameLine state of VerticaParser is never
    // shared between parses.
    return new VerticaParser();
  }

}
