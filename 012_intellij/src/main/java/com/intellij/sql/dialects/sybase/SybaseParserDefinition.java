package com.intellij.sql.dialects.sybase;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

/**
 * The parser definition of Sybase ASE.
 */
public class SybaseParserDefinition extends SqlParserDefinitionBase {
  /**
   * One file element type per dialect, tying Sybase files to this dialect.
   */
  public static final SqlFileElementType ASE_SQL_FILE = new SqlFileElementType("ASE_SQL_FILE", SybaseDialect.INSTANCE);

  public SybaseParserDefinition() {
    super(ASE_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new SybaseElementFactory();
  }

  @Override
  public Lexer createLexer(Project project) {
    // A new lexer on every call, since each keeps the state of its own scan.
    return new SybaseLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    // A new parser on every call.
    return new SybaseParser();
  }
}
