package com.intellij.sql.formatter.settings;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.sql.SqlFileType;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers of the SQL code style pages.
 */
public final class SqlCodeStyleSettingsUtil {
  /**
   * No instances are made; the class holds static helpers only.
   */
  private SqlCodeStyleSettingsUtil() {
  }

  /**
   * A (non-physical) SQL file of the text, for the pages' preview.
   */
  public static PsiFile createSqlFile(@NotNull Project project, @NotNull String text) {
    // SqlFileType picks the SQL parser; the fixed name only labels the file, so every preview file
    // has the same name.
    return PsiFileFactory.getInstance(project).createFileFromText("preview.sql", SqlFileType.INSTANCE, text);
  }
}
