package com.intellij.sql.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to the SQL code style of a project or of a settings container.
 */
public final class SqlFormatUtil {
  private SqlFormatUtil() {
  }

  @NotNull
  public static SqlCodeStyleSettings getSqlSettings(@Nullable Project project) {
    return getSqlSettings(CodeStyle.getProjectOrDefaultSettings(project));
  }

  @NotNull
  public static SqlCodeStyleSettings getSqlSettings(@NotNull CodeStyleSettings settings) {
    return settings.getCustomSettings(SqlCodeStyleSettings.class);
  }
}
