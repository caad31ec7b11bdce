package com.intellij.sql.psi;

import com.intellij.openapi.project.Project;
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
}
