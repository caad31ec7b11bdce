package com.intellij.sql.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlExecutionFlowAnalyzer;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;

import org.jetbrains.annotations.NotNull;

/**
 * Makes SQL trees from text for the project (read-only files of the element factory).
 */
public class SqlPsiFacadeImpl extends SqlPsiFacade {
  private final Project myProject;

  public SqlPsiFacadeImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  protected @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull SqlFile createROFile(@NotNull SqlLanguageDialect dialect, @NotNull CharSequence text) {
    // Each call parses the text into a new file. It is marked by the factory, so isROFile is true
    // for it.
    return SqlPsiElementFactory.createFileFromText(text.toString(), dialect, myProject);
  }

  @Override
  public @NotNull SqlExecutionFlowAnalyzer<PsiElement> getExecutionFlowAnalyzer() {
    // A new analyzer on every call; none is kept.
    return new SqlExecutionFlowAnalyzerImpl();
  }
}
