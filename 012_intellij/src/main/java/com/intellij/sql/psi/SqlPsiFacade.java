package com.intellij.sql.psi;

import com.intellij.database.script.ScriptModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.dialects.SqlLanguageDialect;

import org.jetbrains.annotations.NotNull;

/**
 * Makes SQL trees from text; a project service.
 */
public abstract class SqlPsiFacade {
  public static SqlPsiFacade getInstance(@NotNull Project project) {
    return project.getService(SqlPsiFacade.class);
  }

  /**
   * A file of the dialect holding the text, not backed by any file on disk.
   */
  public abstract @NotNull SqlFile createROFile(@NotNull SqlLanguageDialect dialect, @NotNull CharSequence text);

  /**
   * Tells what running a statement does (whether it only reads).
   */
  public abstract @NotNull SqlExecutionFlowAnalyzer<PsiElement> getExecutionFlowAnalyzer();

  /**
   * The file's statements (the outermost ones: a statement's inner statements belong to it).
   */
  public @NotNull ScriptModel<PsiElement> createScriptModel(@NotNull PsiFile file) {
    return new ScriptModel<>(file, SyntaxTraverser.psiTraverser(file).expand(e -> !(e instanceof SqlStatement))
      .filter(e -> e instanceof SqlStatement));
  }
}
