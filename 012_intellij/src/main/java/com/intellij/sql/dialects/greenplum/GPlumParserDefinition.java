/*
 * Connects the Greenplum lexer, parser and element factory to the SQL parser-definition base, with
 * GP_SQL_FILE as the file element type. The file type builds its parser by casting the definition
 * to GPlumParserDefinition and passing on the plSql flag, while createParser(Project) always
 * builds a non-procedural parser.
 */
package com.intellij.sql.dialects.greenplum;

import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.base.SqlParserDefinitionBase;
import com.intellij.sql.psi.stubs.SqlFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPlumParserDefinition extends SqlParserDefinitionBase {
  public static final IFileElementType GP_SQL_FILE = new SqlFileElementType("GP_SQL_FILE", GPlumDialect.INSTANCE) {
    @Override
    protected PsiParser createParser(@NotNull ParserDefinition parserDefinition, @NotNull PsiElement psi, @Nullable PsiElement childElement, boolean plSql) {
      // The cast means this file type only works with a GPlumParserDefinition; any other
      // definition fails here with ClassCastException.
      return ((GPlumParserDefinition)parserDefinition).createParser(plSql);
    }
  };

  public GPlumParserDefinition() {
    super(GP_SQL_FILE);
  }

  @Override
  protected SqlElementFactory createElementFactory() {
    return new GPlumElementFactory();
  }

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new GPlumLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new GPlumParser(false);
  }

  @NotNull
  protected GPlumParser createParser(boolean plSql) {
    return new GPlumParser(plSql);
  }
}
