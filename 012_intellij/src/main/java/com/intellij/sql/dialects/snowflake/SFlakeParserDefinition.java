/*
 * Registers the Snowflake SQL parts with the platform: the file element type, element factory,
 * lexer and parser.
 */
package com.intellij.sql.dialects.snowflake;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

import org.jetbrains.annotations.NotNull;

public class SFlakeParserDefinition extends SqlParserDefinitionBase {
  /**
   * Package-visible so that the lazy code block in SFlakeElementTypes can prepare parsing with
   * this same file type.
   */
  static final SqlFileElementType SFLAKE_SQL_FILE = new SqlFileElementType("SFLAKE_SQL_FILE", SFlakeDialect.INSTANCE);

  public SFlakeParserDefinition() {
    super(SFLAKE_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new SFlakeElementFactory();
  }

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // Each call returns a new lexer, and createParser likewise returns a new parser.
    return new SFlakeLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new SFlakeParser();
  }
}
