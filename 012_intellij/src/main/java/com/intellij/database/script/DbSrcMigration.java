package com.intellij.database.script;

import com.intellij.database.dataSource.srcStorage.PersistentMarkup;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.sql.dialects.SqlLanguageDialect;

import org.jetbrains.annotations.NotNull;

/**
 * Moves source texts into the form the source storage keeps.
 */
public final class DbSrcMigration {
  private DbSrcMigration() {
  }

  /**
   * The text formatted by the SQL dialect's formatter, kept as one fragment of the kind of the text's content.
   */
  public static @NotNull PersistentMarkup formatCompositeText(@NotNull Project project,
                                                              @NotNull SqlLanguageDialect dialect,
                                                              @NotNull String name,
                                                              @NotNull CompositeText text) {
    // A PSI file in the dialect, so the formatter applies that dialect's code style.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText(name + ".sql", dialect, text.getText());
    PsiElement formatted = CodeStyleManager.getInstance(project).reformat(file);
    String result = formatted.getText();
    CompositeText.Fragment content = text.getContent();
    PersistentMarkup.Builder builder = new PersistentMarkup.Builder();
    // Formatting loses the fragment boundaries, so one fragment spans the whole result, from 0 to
    // its length.
    builder.add(content == null ? CompositeText.Kind.PLAIN_TEXT : content.getKind(), 0, result.length(), null);
    return builder.build(result);
  }
}
