package com.intellij.sql.psi;

import com.intellij.database.model.CasingProvider;
import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A file of SQL text in a dialect.
 */
public interface SqlFile extends PsiFile, CasingProvider {
  /**
   * The dialect the file is parsed with.
   */
  @NotNull SqlLanguageDialect getSqlLanguage();

  /**
   * The statements of the file that define or change objects (CREATE, ALTER, DROP...), in text
   * order, those inside blocks included.
   */
  @NotNull List<SqlElement> getDdl();
}
