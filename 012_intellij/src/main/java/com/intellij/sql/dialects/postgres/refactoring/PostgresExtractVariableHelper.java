/*
 * Builds and inserts PL/pgSQL-style variable declarations for extract-variable in the Postgres
 * dialect. The create methods parse text into PSI, getTypeElement finds the type node in a
 * definition, and addDeclaration splices a definition into a block, adding a DECLARE keyword when
 * the block lacks one.
 */
package com.intellij.sql.dialects.postgres.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.postgres.PgTypes;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.SqlVariableDefinition;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.sql.psi.stubs.SqlFileElementType;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostgresExtractVariableHelper extends SqlExtractVariableHelper {
  private final SqlLanguageDialect myDialect;

  public PostgresExtractVariableHelper(@NotNull SqlLanguageDialect dialect) {
    myDialect = dialect;
  }

  @Nullable
  @Override
  public PsiElement createDeclaration(@NotNull Project project, @NotNull String name, @NotNull String type) {
    String text = name + " " + type + " ";
    // Wraps the definition in a dummy routine body so it parses; name v and type int give "declare
    // v int ; begin end".
    SqlFile f = (SqlFile)PsiFileFactory.getInstance(project).createFileFromText("a.sql", myDialect, "declare " + text + "; begin end", false, false);
    SqlFileElementType.setPlSubDialect(f, true);
    // Searches only the direct children of the file's first child, so a parse that yields no
    // definition there returns null.
    return PsiTreeUtil.getChildOfType(f.getFirstChild(), SqlVariableDefinition.class);
  }

  @Nullable
  @Override
  public PsiElement createInitializerDeclaration(@NotNull Project project, @NotNull String name, @NotNull String text) {
    // Produces an assignment statement such as "v := 1 + 2", not a declaration.
    text = name + " := " + text;
    return SqlPsiElementFactory.createStatementFromText(text, myDialect, project, null);
  }

  @Override
  public SqlTypeElement getTypeElement(@NotNull PsiElement target) {
    return PsiTreeUtil.getChildOfType(target, SqlTypeElement.class);
  }

  @Override
  public PsiElement addDeclaration(@NotNull PsiElement declaration, @NotNull PsiElement block) {
    PsiElement first = block.getFirstChild();
    // Reuses a leading DECLARE if present; otherwise a declare leaf is inserted first so the
    // definition can go right after it.
    if (first != null && first.getNode().getElementType() != PgTypes.PG_DECLARE) {
      PsiElement declare = SqlPsiElementFactory.createLeafFromText(declaration.getProject(), myDialect, "declare");
      first = block.addBefore(declare, first);
    }

    PsiElement element = block.addAfter(declaration, first);
    PsiElement semi = SqlPsiElementFactory.createLeafFromText(declaration.getProject(), myDialect, ";");
    block.addAfter(semi, element);
    // Added once the definition is placed, so the newline lands between DECLARE and the
    // definition, which the semicolon then closes.
    block.addBefore(SqlPsiElementFactory.newLine(block.getProject()), element);
    return element;
  }
}
